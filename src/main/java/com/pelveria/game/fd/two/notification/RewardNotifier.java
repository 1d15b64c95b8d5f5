/*
 * Posts a daily reward notification whose layout, title and image depend on a reward type code,
 * and opens UnityPlayerActivity with code 1010 on tap. Three static lookups map the code to a
 * layout, a title string and an icon. The show method uses all three only for types 1, 2 and 3,
 * while types 4 and 5 get their own layouts with nothing set on them. After posting, it stores the
 * type, records the show time and daily count, and reports the reward name to analytics.
 * getRewardType later hands the stored type to RewardProvider to choose the next reward.
 */
package com.pelveria.game.fd.two.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.UnityPlayerActivity;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.analytics.FirebaseAnalyticsHelper;
import com.pelveria.game.fd.two.notification.reward.RewardProvider;
import com.pelveria.game.fd.two.util.PreferenceHelper;

// Reward types: 1 coin, 2 scratch card, 3 ball, 4 spin, 5 chest
public class RewardNotifier {
	public static void showRewardNotification(Context context, int rewardType) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_sbar_notify);
		builder.setAutoCancel(true);
		
		int rewardLayout = getRewardLayout(rewardType);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), rewardLayout);
		// Types 4 and 5, and any code outside 1 to 5, get their layout as inflated with no title
		// or image set. For type 2 the result is the notify_reward layout, the scratcher title,
		// and the scratcher card image in notify_bg.
		if (rewardType == 3
				|| rewardType == 1
				|| rewardType == 2) {
			remoteViews.setTextViewText(R.id.title, getRewardTitle(context, rewardType));
			remoteViews.setImageViewResource(R.id.notify_bg, getRewardIconRes(rewardType));
		}
		builder.setContent(remoteViews);

		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1010);

		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent
		// left by an earlier notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The shared id 10001 makes this replace any notification posted by the other notifiers.
		notificationManager.notify(10001, notification);
		
		// Stored so that the next getRewardType call can choose a reward that follows this one.
		PreferenceHelper.putInt(context, "last_reward_type", rewardType);
		PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
		UserNotificationManager.recordNotifyCount(context);


		RewardProvider.onRewardNotifyShown(context);
		
		AnalyticsHelper.getInstance(context).sendEvent("notify_daily_reward", "show", RewardProvider.getRewardName(rewardType));
		FirebaseAnalyticsHelper.getInstance(context);
		FirebaseAnalyticsHelper.sendNotifyEvent("notify_show",
				"notify_daily_reward", RewardProvider.getRewardName(rewardType));
	}
	
	/**
	 * Types 1, 2 and any unlisted value keep the default notify_reward layout, so type 7, for
	 * example, also gets notify_reward.
	 */
	public static int getRewardLayout(int rewardType) {
		int layout = R.layout.notify_reward;
		switch (rewardType) {
		case 4:
			layout = R.layout.notify_reward_spin;
			break;
		case 5:
			layout = R.layout.notify_reward_chest;
			break;
		case 3:
			layout = R.layout.notify_reward_ball;
			break;
		case 1:
			break;
		case 2:
			break;
		}
		return layout;
	}
	
	/**
	 * Returns an empty string for any code outside 1 to 5.
	 */
	public static String getRewardTitle(Context context, int rewardType) {
		String rewardTitle = "";
		switch (rewardType) {
		case 3:
			rewardTitle = context.getString(R.string.nt_reward_ball_title);
			break;
		case 1:
			rewardTitle = context.getString(R.string.nt_reward_coin_title);
			break;
		case 2:
			rewardTitle = context.getString(R.string.nt_reward_scratcher_title);
			break;
		case 5:
			rewardTitle = context.getString(R.string.nt_reward_chest_title);
			break;
		case 4:
			rewardTitle = context.getString(R.string.nt_reward_spin_title);
			break;
		}
		return rewardTitle;
	}
	
	/**
	 * Type 1 and any unlisted code fall back to the coin icon.
	 */
	public static int getRewardIconRes(int rewardType) {
		int icon = R.drawable.ic_notify_coin;
		switch (rewardType) {
		case 3:
			icon = R.drawable.ic_notify_ball;
			break;
		case 1:
			break;
		case 2:
			icon = R.drawable.ic_notify_scratcher_card;
			break;
		case 5:
			icon = R.drawable.ic_notify_chest;
			break;
		case 4:
			icon = R.drawable.ic_notify_spin;
			break;
		}
		return icon;
	}
}
