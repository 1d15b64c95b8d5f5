/*
 * Holds the checks that decide whether each kind of local notification may be shown now, plus the
 * bookkeeping the notifiers call after showing one. Each check reads shared preferences written by
 * the notifiers and the game, such as the last play time, the last notify time, levels and flags.
 * It also reads the static running flag of UnityPlayerActivity and, when asked to show on the lock
 * screen, a screen-on trigger from TriggerManager. Most checks share the 30-minute gap from
 * isIntervalSatifsfy, which each notifier restarts by saving its show time. The challenge check
 * also uses a stored probability that reduceProbability lowers and restoreProbability resets.
 */
package com.pelveria.game.fd.two.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerManager;
import com.fw.basemodules.ad.trigger.local.app.WelcomeBackTrigger;
import com.fw.basemodules.ad.trigger.local.game.ChallengeTrigger;
import com.fw.basemodules.ad.trigger.local.game.HintTrigger;
import com.fw.basemodules.ad.trigger.local.game.RewardTrigger;
import com.fw.basemodules.ad.trigger.local.game.VideoLikeTrigger;
import com.pelveria.game.fd.two.MyApplication;
import com.pelveria.game.fd.two.UnityPlayerActivity;
import com.pelveria.game.fd.two.notification.reward.RewardProvider;
import com.pelveria.game.fd.two.util.PreferenceHelper;
import com.pelveria.game.fd.two.util.Utility;

import java.util.Random;

public class UserNotificationManager {
	public static void Init() {
		MyApplication.instance.getPlayerPrefs();
	}

	/**
	 * Passes only with a screen-on trigger pass when showOnLock is set, at least one like or
	 * comment, the game not running, no such notification earlier the same day, and non-empty
	 * stored content.
	 */
	public static boolean shouldShowVideoLikeNotification(Context context, int like, int comments, boolean showOnLock) {
		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new VideoLikeTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return false;
			}
		}
		if(like == 0 && comments == 0) {
			return false;
		}

		long lastShowTime = PreferenceHelper.getLong(context, "last_show_video_comment_notify_time");
		String content = PreferenceHelper.getString(context, "video_comment_notify_content");
		if(!UnityPlayerActivity.mIsRunning && !Utility.isSameDay(lastShowTime, System.currentTimeMillis()) && !TextUtils.isEmpty(content)) {
			return true;
		}
		return false;
	}

	/**
	 * Passes only when all of these hold: the lock trigger (if requested), the 30-minute gap, no
	 * earlier hint notification for the next level, the game not running, more than 2 hours since
	 * the last play, and at least one failure at the current level.
	 */
	public static boolean shouldShowHintVideoNotification(Context context, boolean showOnLock) {
		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new HintTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return false;
			}
		}

		if(!isIntervalSatifsfy(context)) {
			return false;
		}


		// With max passed level 14 and a stored 15, this returns false; the hint notifier stores
		// the level it showed.
		if(Utility.getMaxPassedLevel(context) + 1 == PreferenceHelper.getInt(context, "last_hint_notify_level", 0)) {
			return false;
		}

		long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
		// 1000 * 60 * 60 * 2 is 7,200,000 ms, that is two hours.
		if(UnityPlayerActivity.mIsRunning == false &&
				(System.currentTimeMillis() - lastPlayTime) > 1000 * 60 * 60 * 2
				&& Utility.getCurLevelFailureTimes(context) >= 1) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the hint trigger as its lock screen gate.
	 */
	public static boolean shouldShowSuperBundleNotification(Context context, boolean showOnLock) {
		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new HintTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return false;
			}
		}
		
		if(!isIntervalSatifsfy(context)) {
			return false;
		}

		int maxPassedLevel = Utility.getMaxPassedLevel(context);
		// Players below level 20 never get this notification; from level 20 on they may.
		if(maxPassedLevel < 20) {
			return false;
		}

		if(PreferenceHelper.getBoolean(context, "is_super_bundle_notify_show", false)) {
			return false;
		}
		if(PreferenceHelper.getBoolean(context, "super_bundle_guide_show", false)) {
			return false;
		}

		long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
		// The lastPlayTime > 0 test keeps a player with no recorded play from qualifying. 48 hours
		// is 172,800,000 ms, which still fits in an int.
		if(UnityPlayerActivity.mIsRunning == false &&
				lastPlayTime > 0 &&
				(System.currentTimeMillis() - lastPlayTime) > 1000 * 60 * 60 * 48) {
			return true;
		}

		return false;
	}

	/**
	 * Always requires the welcome-back trigger, lock screen or not, and then at least one hour
	 * since the last quit.
	 */
	public static boolean shouldShowWelcomeBackNotification(Context context) {
		if (!TriggerManager.getInstance(context).shouldTrigger(new WelcomeBackTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
			return false;
		}

		long lastQuitTime = Utility.GetLastQuitTime();
		if(System.currentTimeMillis() - lastQuitTime >= 1000 * 60 * 60) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when no reward should be shown. Otherwise it returns the type RewardProvider
	 * picks after the last one shown, passing 0 when none was stored.
	 */
	public static int getRewardType(Context context, boolean showOnLock) {
		int rewardType = -1;

		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new RewardTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return rewardType;
			}
		}

		if(!isIntervalSatifsfy(context)) {
			return rewardType;
		}

		long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
		// Only a player who has played before, not today, and is not in the game qualifies.
		if(UnityPlayerActivity.mIsRunning == false
				&& lastPlayTime > 0 &&
				!Utility.isSameDay(lastPlayTime, System.currentTimeMillis())) {
			int lastRewardType = PreferenceHelper.getInt(context, "last_reward_type", 0);
			rewardType = RewardProvider.getInstance(context).nextRewardType(lastRewardType);
		}

		return rewardType;
	}

	/**
	 * The cheap checks come first, so the trigger and the random roll run only for players past
	 * level 60 outside the game.
	 */
	public static boolean shouldShowChallengeNotification(Context context, boolean showOnLock) {
		if(UnityPlayerActivity.mIsRunning) {
			return false;
		}
		
		if(!isIntervalSatifsfy(context)) {
			return false;
		}
		
		int maxPassedLevel = Utility.getMaxPassedLevel(context);
		if(maxPassedLevel <= 60) {
			return false;
		}

		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new ChallengeTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return false;
			}
		}

		float probability = PreferenceHelper.getFloat(context, "notif_challenge_probability", 1.0f);
		// nextFloat lies in [0, 1), so a stored 1.0 always passes and 0.49 passes about half the
		// time.
		if(probability < new Random().nextFloat()) {
			return false;
		}

		if(PreferenceHelper.getBoolean(context, "is_pass_all_challenge_level", false)) {
			return false;
		}

		// Before the challenge is opened, the first notification needs a day without play; once
		// one has been shown (the challenge notifier sets the flag), later ones skip that rule.
		// After opening, it needs more than two days since the last challenge play.
		boolean isOpenChallenge = PreferenceHelper.getBoolean(context, "is_open_challenge", false);
		if(!isOpenChallenge) {
			boolean isShowOpen = PreferenceHelper.getBoolean(context, "is_show_challenge_notify", false);
			if(!isShowOpen) {
				long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
				return !Utility.isSameDay(lastPlayTime, System.currentTimeMillis());
			} else {
				return true;
			}


		} else {
			long lastPlayChallengeTime = PreferenceHelper.getLong(context, "last_play_challenge_time");
			// 1000 * 60 * 60 * 24 * 2 is 172,800,000 ms, which is within int range.
			if(System.currentTimeMillis() - lastPlayChallengeTime > 1000 * 60 * 60 * 24 * 2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gated on the lock screen by the challenge trigger.
	 */
	public static boolean shouldShowStickManNotify(Context context, boolean showOnLock) {

		if (showOnLock) {
			if(!TriggerManager.getInstance(context).shouldTrigger(new ChallengeTrigger(context), new TriggerEvent(Intent.ACTION_SCREEN_ON))) {
				return false;
			}
		}

		if(UnityPlayerActivity.mIsRunning) {
			return false;
		}

		if(!isIntervalSatifsfy(context)) {
			return false;
		}

		int maxPassedLevel = Utility.getMaxPassedLevel(context);
		// Only players whose max passed level is 50 or below qualify.
		if(maxPassedLevel >= 51) {
			return false;
		}
		long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
		return !Utility.isSameDay(lastPlayTime, System.currentTimeMillis());
	}

	/**
	 * Needs only the game not running, the 30-minute gap and at least an hour since the last play.
	 */
	public static boolean shouldShowEnergyNotify(Context context, boolean showOnLock) {

		if(UnityPlayerActivity.mIsRunning) {
			return false;
		}

		if(!isIntervalSatifsfy(context)) {
			return false;
		}

		long lastPlayTime = PreferenceHelper.getLong(context, "last_play_time");
		if(System.currentTimeMillis() - lastPlayTime >= 1000 * 60 * 60) {
			return true;
		}

		return false;
	}

	/**
	 * Compares with <=, so exactly 30 minutes (1,800,000 ms) after the last show still returns
	 * false. For a notification shown at 10:00, a check at 10:31 passes.
	 */
	public static boolean isIntervalSatifsfy(Context context) {
		long lastNotifyTime = PreferenceHelper.getLong(context, "last_notify_show_time");
		if(System.currentTimeMillis() - lastNotifyTime <= 1000 * 60 * 30) {
			return false;
		}
		return true;
	}

	public static boolean isToNotifyLimitPerDay(Context context) {
		return false;
	}

	public static void recordNotifyCount(Context context) {
		int todayNotifyCount = PreferenceHelper.getInt(context, "notify_count",0);
		// The count resets on a new day and after reaching 2, so it cycles 1, 2, 1. The day check
		// compares against the time of the last count, which the notifiers do not overwrite.
		if(!Utility.isSameDay(System.currentTimeMillis(), PreferenceHelper.getLong(context, "last_notify_count_time"))
				|| todayNotifyCount >= 2) {
			todayNotifyCount = 0;
		}
		todayNotifyCount++;
		PreferenceHelper.putInt(context, "notify_count", todayNotifyCount);
		PreferenceHelper.putLong(context, "last_notify_count_time", System.currentTimeMillis());
	}

	/**
	 * Counts as on when the user never set the value.
	 */
	public static boolean isNotificationOn(Context context) {
		return PreferenceHelper.getBoolean(context, "is_notification_on", true);
	}

	/**
	 * Multiplies by 0.7 and clamps at 0.1: 1.0, 0.7, 0.49 and so on. After seven reductions, 0.082
	 * is raised to 0.1, so the chance never drops below 10%.
	 */
	public static void reduceProbability(Context context, String key) {
		float probability = PreferenceHelper.getFloat(context, key, 1.0f);
		probability *= 0.7f;
		probability = probability < 0.1f ? 0.1f : probability;
		PreferenceHelper.putFloat(context, key, probability);
	}

	/**
	 * Sets the key back to 1.0, the same value the reads use as their default.
	 */
	public static void restoreProbability(Context context, String key) {
		PreferenceHelper.putFloat(context, key, 1.0f);
	}
}
