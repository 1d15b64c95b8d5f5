/*
 * Seeds player prefs and app settings, then posts an ad SDK event on the default EventBus, or
 * sends a screen-on broadcast. It reads back the callback's answer, the notification with id 10001
 * (its layout, title and ntf_code) and any overlay views. The last test calls the
 * UserNotificationManager rules directly at their boundaries.
 */
package com.pelveria.game.fd.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fw.basemodules.ad.strategy.StrategyCallback;
import com.fw.basemodules.ad.strategy.event.ChallengeEvent;
import com.fw.basemodules.ad.strategy.event.GamePlayEvent;
import com.fw.basemodules.ad.strategy.event.HintVideoEvent;
import com.fw.basemodules.ad.strategy.event.VideoLikeEvent;
import com.fw.basemodules.ad.strategy.event.WelcomeBackEvent;
import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerManager;
import com.fw.basemodules.event.ReUpdateEvent;
import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.event.EnergyEvent;
import com.pelveria.game.fd.two.notification.UserNotificationManager;
import com.pelveria.game.fd.two.notification.floating.FloatingChallengeDialog;
import com.pelveria.game.fd.two.notification.floating.FloatingStickmanDialog;
import com.pelveria.game.fd.two.notification.reward.RewardProvider;
import com.pelveria.game.fd.two.service.SyncServiceJbS;
import com.pelveria.game.fd.two.trigger.EnergyNotifyTrigger;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Each notification job from where the running app gets it: an event on the bus or screen-on. */
public class NotificationsTest extends AppTestBase {
  private static final long HOUR = 60 * 60 * 1000L;
  /**
   * Answers are appended in order, so a test can check both which answer came and that exactly one
   * came.
   */
  private final List<String> results = new ArrayList<>();
  private final StrategyCallback callback = new StrategyCallback() {
    @Override public void onNotified() {
      results.add("notified");
    }

    @Override public void onSkipped() {
      results.add("skipped");
    }
  };

  /**
   * commit writes synchronously. A negative lastPlayAgo stores 0, so player(61, 0, -1) is a
   * level-61 player with no recorded play.
   */
  private void player(int maxPassedLevel, int failures, long lastPlayAgo) {
    app.getPlayerPrefs().edit().putInt("MaxPassedLevel", maxPassedLevel)
        .putInt("CurLevelFailureTimes", failures).commit();
    PreferenceHelper.putLong(app, "last_play_time", lastPlayAgo < 0 ? 0 : now() - lastPlayAgo);
  }

  private static long now() {
    return System.currentTimeMillis();
  }

  /** Posts as the ad SDK does, lets the handler's delay pass, and gives the callback's answer. */
  private String post(Object event, long delayMs) {
    // Zeroing the last show time puts it far outside the 30-minute interval, so an earlier post in
    // the same test cannot cause a skip.
    PreferenceHelper.putLong(app, "last_notify_show_time", 0);
    results.clear();
    EventBus.getDefault().post(event);
    // The delay must cover the handler's wait: 3500 ms for hint and welcome back, 2500 for game
    // play, 1500 for video like, and 0 for challenge.
    idle(delayMs);
    assertEquals(1, results.size());
    return results.get(0);
  }

  private String title(Notification n) {
    View view = n.contentView.apply(app, null);
    return ((TextView) view.findViewById(R.id.title)).getText().toString();
  }

  private static List<View> overlays(Context context) {
    // ShadowWindowManagerImpl lists views added to the window manager, which is where the floating
    // dialogs go.
    return ((ShadowWindowManagerImpl) Shadow.extract(
        context.getSystemService(Context.WINDOW_SERVICE))).getViews();
  }

  @Test public void hintVideoEventShowsHintOrSuperBundleUnlessGameRuns() {
    // Level 5 passed, one failure, last play 3 hours ago: the hint is for level 6, one above the
    // highest passed. It carries code 1002, and 6 is saved as last_hint_notify_level.
    player(5, 1, 3 * HOUR);
    assertEquals("notified", post(new HintVideoEvent(callback), 3500));
    Notification n = shownNotification();
    assertEquals(R.layout.notify_hint, n.contentView.getLayoutId());
    assertEquals(app.getString(R.string.nt_hint_video_title, 6), title(n));
    assertEquals(1002, ntfCode(n));
    assertEquals(6, PreferenceHelper.getInt(app, "last_hint_notify_level", 0));

    // Level 25 with no failures and 49 hours since play turns the same event into the super bundle
    // notification, code 1013, and sets its shown flag.
    player(25, 0, 49 * HOUR);
    assertEquals("notified", post(new HintVideoEvent(callback), 3500));
    n = shownNotification();
    assertEquals(app.getString(R.string.nt_super_bundle_title), shadowOf(n).getContentTitle());
    assertEquals(1013, ntfCode(n));
    assertNotNull(n.getLargeIcon());
    assertTrue(PreferenceHelper.getBoolean(app, "is_super_bundle_notify_show", false));

    player(5, 1, 3 * HOUR);
    // The same player as the first hint is skipped while the game screen is in the foreground.
    UnityPlayerActivity.mIsRunning = true;
    assertEquals("skipped", post(new HintVideoEvent(callback), 3500));
  }

  @Test public void screenOnAfterSyncJobShowsEnergyFullNotification() {
    SyncServiceJbS job = Robolectric.setupService(SyncServiceJbS.class);
    // The job starts twice on purpose: watchScreenOn returns early for the same application. The
    // single "EnergyNtf notified" log line below shows that only one trigger fired.
    job.onStartJob(null);
    job.onStartJob(null);
    // User-present is not screen-on, so nothing is shown yet.
    TriggerManager.getInstance(app).onEvent(new TriggerEvent(Intent.ACTION_USER_PRESENT));
    idle(2500);
    assertNull(shownNotification());

    // The receiver registered by watchScreenOn passes screen-on to TriggerManager, and the
    // energy-full notification, code 1016, follows.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    idle(2500);
    Notification n = shownNotification();
    assertEquals(app.getString(R.string.nt_energy_full), shadowOf(n).getContentTitle());
    assertEquals(1016, ntfCode(n));
    assertNotNull(n.getLargeIcon());
    assertEquals("EnergyNtf notified\n", log("Trigger"));
  }

  @Test public void challengeEventShowsFloatingDialogOrStickmanOrSkips() {
    // Level 61 with no recorded play gets the floating challenge overlay and sets
    // is_show_challenge_notify.
    player(61, 0, -1);
    assertEquals("notified", post(new ChallengeEvent(callback), 0));
    assertEquals(1, overlays(app).size());
    assertTrue(PreferenceHelper.getBoolean(app, "is_show_challenge_notify", false));

    // Level 30 gets the stickman notification, code 1011, instead of the overlay.
    player(30, 0, -1);
    assertEquals("notified", post(new ChallengeEvent(callback), 0));
    Notification n = shownNotification();
    assertEquals(app.getString(R.string.nt_stickman_title), shadowOf(n).getContentTitle());
    assertEquals(1011, ntfCode(n));

    results.clear();
    // The last show was 20 minutes ago, inside the 30-minute interval. The skip arrives without
    // any looper idle.
    PreferenceHelper.putLong(app, "last_notify_show_time", now() - HOUR / 3);
    EventBus.getDefault().post(new ChallengeEvent(callback));
    assertEquals("[skipped]", results.toString());
  }

  @Test public void floatingChallengeDialogClosesTapsAndTimesOut() {
    // There are three ways out of the challenge overlay. Close shows notification 1007, a tap on
    // the content starts the game with code 1009, and 15 s untouched removes the overlay and shows
    // 1007. The countdown reads 14 after 2 s.
    new FloatingChallengeDialog(app).show();
    View view = overlays(app).get(0);
    idle(2000);
    assertEquals("14", ((TextView) view.findViewById(R.id.time)).getText().toString());
    assertTrue(PreferenceHelper.getBoolean(app, "is_show_challenge_notify", false));
    view.findViewById(R.id.close_button).performClick();
    assertTrue(overlays(app).isEmpty());
    assertEquals(1007, ntfCode(shownNotification()));

    new FloatingChallengeDialog(app).show();
    overlays(app).get(0).findViewById(R.id.content_layout).performClick();
    assertTrue(overlays(app).isEmpty());
    assertEquals(1009, shadowOf(app).getNextStartedActivity().getIntExtra("ntf_code", -1));

    // Clearing makes the 1007 read after the timeout come from the timeout, not from the earlier
    // close.
    app.getSystemService(android.app.NotificationManager.class).cancelAll();
    new FloatingChallengeDialog(app).show();
    idle(15000);
    assertTrue(overlays(app).isEmpty());
    assertEquals(1007, ntfCode(shownNotification()));
  }

  @Test public void floatingStickmanDialogClosesTapsAndTimesOut() {
    // For the stickman overlay, close shows 1011, a tap starts the game with 1012, and a 15 s
    // timeout shows 1011.
    new FloatingStickmanDialog(app).show();
    overlays(app).get(0).findViewById(R.id.close_button).performClick();
    assertTrue(overlays(app).isEmpty());
    assertEquals(1011, ntfCode(shownNotification()));

    new FloatingStickmanDialog(app).show();
    overlays(app).get(0).findViewById(R.id.content_layout).performClick();
    assertEquals(1012, shadowOf(app).getNextStartedActivity().getIntExtra("ntf_code", -1));

    app.getSystemService(android.app.NotificationManager.class).cancelAll();
    new FloatingStickmanDialog(app).show();
    idle(15000);
    assertTrue(overlays(app).isEmpty());
    assertEquals(1011, ntfCode(shownNotification()));
  }

  @Test public void gamePlayEventShowsNextRewardType() {
    // Level 10, last play 25 hours ago, quit one minute ago. Each post should show the reward type
    // after the stored last_reward_type, which starts unset.
    player(10, 0, 25 * HOUR);
    app.getPlayerPrefs().edit().putString("LastQuitTime", String.valueOf(now() - 60000)).commit();
    // Coin and scratch card share one layout; ball, spin and chest each have their own. Only the
    // first three titles are checked.
    int[] layouts = {R.layout.notify_reward, R.layout.notify_reward, R.layout.notify_reward_ball,
        R.layout.notify_reward_spin, R.layout.notify_reward_chest};
    int[] titles = {R.string.nt_reward_coin_title, R.string.nt_reward_scratcher_title,
        R.string.nt_reward_ball_title};
    for (int last = 0; last < 5; last++) {
      assertEquals("notified", post(new GamePlayEvent(callback), 2500));
      Notification n = shownNotification();
      assertEquals(layouts[last], n.contentView.getLayoutId());
      if (last < 3) {
        assertEquals(app.getString(titles[last]), title(n));
      }
      assertEquals(1010, ntfCode(n));
      // After post number last+1, both the setting and the static field equal last+1: 1 for coin
      // on the first pass, up to 5 for chest on the fifth.
      assertEquals(last + 1, PreferenceHelper.getInt(app, "last_reward_type", 0));
      assertEquals(last + 1, UnityPlayerActivity.mRewardType);
    }
  }

  @Test public void videoLikeEventShowsCountsOrSkipsWhenNone() {
    player(10, 0, -1);
    // "5,2,33" means 5 likes, 2 comments and level 33. The summary shows 5 and 2, the content is
    // cleared, and 33 goes to mVideoLikeRecommendLevel.
    PreferenceHelper.putString(app, "video_comment_notify_content", "5,2,33");
    assertEquals("notified", post(new VideoLikeEvent(callback), 1500));
    Notification n = shownNotification();
    assertEquals(app.getString(R.string.nt_video_comment_summary, "5", "2"),
        shadowOf(n).getContentText());
    assertEquals("", PreferenceHelper.getString(app, "video_comment_notify_content"));
    assertEquals(33, UnityPlayerActivity.mVideoLikeRecommendLevel);

    // The time reset rules out the last-shown time as the cause, so "0,0,7", with no likes or
    // comments, is skipped on the counts.
    PreferenceHelper.putLong(app, "last_show_video_comment_notify_time", 0);
    PreferenceHelper.putString(app, "video_comment_notify_content", "0,0,7");
    assertEquals("skipped", post(new VideoLikeEvent(callback), 1500));
  }

  @Test public void welcomeBackEventNeedsAnHourSinceQuit() {
    player(10, 0, -1);
    // A quit 2 hours ago with "1200" stored gives the welcome-back layout with 1200 in the title,
    // code 1015. A quit one minute ago is then skipped.
    app.getPlayerPrefs().edit().putString("LastQuitTime", String.valueOf(now() - 2 * HOUR))
        .putString("NextWelcomeBackMaxFans", "1200").commit();
    assertEquals("notified", post(new WelcomeBackEvent(callback), 3500));
    Notification n = shownNotification();
    assertEquals(R.layout.notify_welcome_back, n.contentView.getLayoutId());
    assertEquals(app.getString(R.string.nt_welcome_back, "1200"), title(n));
    assertEquals(1015, ntfCode(n));

    app.getPlayerPrefs().edit().putString("LastQuitTime", String.valueOf(now() - 60000)).commit();
    assertEquals("skipped", post(new WelcomeBackEvent(callback), 3500));
  }

  @Test public void reUpdateEventIsSentToTheGame() {
    EventBus.getDefault().post(new ReUpdateEvent());
    // The event must produce exactly this one line under the "Unity" tag.
    assertEquals("AdBridge(Clone).OnReUpdate()\n", log("Unity"));
  }

  @Test public void notificationsOffSkipsEveryEvent() {
    // This player would qualify for several events, but notifications are off. Five events answer
    // the test callback. The energy event answers its trigger, seen in the "Trigger" log.
    player(61, 1, 3 * HOUR);
    PreferenceHelper.putBoolean(app, "is_notification_on", false);
    Object[] events = {new HintVideoEvent(callback), new ChallengeEvent(callback),
        new GamePlayEvent(callback), new VideoLikeEvent(callback),
        new WelcomeBackEvent(callback), new EnergyEvent(new EnergyNotifyTrigger(app))};
    for (Object event : events) {
      EventBus.getDefault().post(event);
    }
    idle(3500);
    assertEquals("[skipped, skipped, skipped, skipped, skipped]", results.toString());
    assertEquals("EnergyNtf skipped\n", log("Trigger"));
    assertNull(shownNotification());
    assertTrue(overlays(app).isEmpty());
  }

  @Test public void notificationRulesHoldAtTheirLimits() {
    // One second either side of 30 minutes: 29:59 ago fails, 30:01 ago passes.
    PreferenceHelper.putLong(app, "last_notify_show_time", now() - 30 * 60000 + 1000);
    assertFalse(UserNotificationManager.isIntervalSatifsfy(app));
    PreferenceHelper.putLong(app, "last_notify_show_time", now() - 30 * 60000 - 1000);
    assertTrue(UserNotificationManager.isIntervalSatifsfy(app));

    // Eight reductions leave the stored challenge probability at exactly 0.1, compared with zero
    // tolerance.
    for (int i = 0; i < 8; i++) {
      UserNotificationManager.reduceProbability(app, "notif_challenge_probability");
    }
    assertEquals(0.1f, PreferenceHelper.getFloat(app, "notif_challenge_probability", 1f), 0f);
    UserNotificationManager.restoreProbability(app, "notif_challenge_probability");
    player(61, 0, -1);
    // With all challenge levels passed, no challenge is suggested. With the challenge open, 47
    // hours since the last play is too soon and 49 is enough, so the limit lies between them.
    PreferenceHelper.putBoolean(app, "is_pass_all_challenge_level", true);
    assertFalse(UserNotificationManager.shouldShowChallengeNotification(app, false));
    PreferenceHelper.putBoolean(app, "is_pass_all_challenge_level", false);
    PreferenceHelper.putBoolean(app, "is_open_challenge", true);
    PreferenceHelper.putLong(app, "last_play_challenge_time", now() - 47 * HOUR);
    assertFalse(UserNotificationManager.shouldShowChallengeNotification(app, false));
    PreferenceHelper.putLong(app, "last_play_challenge_time", now() - 49 * HOUR);
    assertTrue(UserNotificationManager.shouldShowChallengeNotification(app, false));

    player(25, 0, 49 * HOUR);
    // The super bundle is offered once: the shown flag turns the same player's answer to false.
    assertTrue(UserNotificationManager.shouldShowSuperBundleNotification(app, true));
    PreferenceHelper.putBoolean(app, "is_super_bundle_notify_show", true);
    assertFalse(UserNotificationManager.shouldShowSuperBundleNotification(app, true));

    StringBuilder counts = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      // Each round stores a show time of now and records a count. The counts read 1, 2, 1 in turn,
      // joined as "121".
      PreferenceHelper.putLong(app, "last_notify_show_time", now());
      UserNotificationManager.recordNotifyCount(app);
      counts.append(PreferenceHelper.getInt(app, "notify_count", 0));
    }
    assertEquals("121", counts.toString());
    // A count from a show yesterday starts again at 1 with today's first show.
    PreferenceHelper.putLong(app, "last_notify_count_time", now() - 48 * HOUR);
    PreferenceHelper.putLong(app, "last_notify_show_time", now());
    UserNotificationManager.recordNotifyCount(app);
    assertEquals(1, PreferenceHelper.getInt(app, "notify_count", 0));

    // 5 % 5 + 1 = 1 wraps chest back to coin, and 0 % 5 + 1 = 1 when none has been shown.
    assertEquals(1, RewardProvider.getInstance(app).nextRewardType(5));
    assertEquals(1, RewardProvider.getInstance(app).nextRewardType(0));
  }
}
