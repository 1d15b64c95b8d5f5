/*
 * Builds and posts the challenge notification, whose title carries a random percentage, then
 * records the showing in shared preferences and sends analytics events. Tapping it opens
 * UnityPlayerActivity through an intent built with code 1007. The stored values feed the checks in
 * UserNotificationManager. The show time drives the 30-minute interval. The challenge flag lets
 * later challenge checks skip the different-day rule. The probability key is lowered on each
 * showing.
 */
package com.pelveria.game.fd.two.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.UnityPlayerActivity;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.analytics.FirebaseAnalyticsHelper;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import java.util.Random;

public class ChallengeNotifier {
	public static void showChallengeNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_sbar_notify);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_notify_challenge);
		builder.setLargeIcon(icon);
		builder.setAutoCancel(true);
		// The title format string receives the number with a percent sign appended, such as "83%".
		builder.setContentTitle(context.getString(R.string.nt_challenge_title, randomPercent() + "%"));
		
		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1007);

		// Request code 0 with FLAG_UPDATE_CURRENT means an existing matching pending intent gets
		// this intent's extras instead of keeping its old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The priority field exists only from API 16, so older releases skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notifier here posts under id 10001, so a new notification replaces whichever one
		// of them is showing.
		notificationManager.notify(10001, notification);

		PreferenceHelper.putBoolean(context, "enable_show_login_reward_notify", false);

		PreferenceHelper.putBoolean(context, "is_show_challenge_notify", true);
		// Starts the 30-minute gap.
		PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
		UserNotificationManager.recordNotifyCount(context);
		// Each showing multiplies the challenge chance by 0.7, so the roll in
		// shouldShowChallengeNotification gets harder: 1.0, then 0.7, then 0.49, and so on.
		UserNotificationManager.reduceProbability(context, "notif_challenge_probability");

		AnalyticsHelper.getInstance(context).sendEvent("notify_daily_challenge", "show", "");
		FirebaseAnalyticsHelper.getInstance(context);
		FirebaseAnalyticsHelper.sendNotifyEvent("notify_show",
				"notify_daily_challenge", null);
	}

	/**
	 * nextInt(20) yields 0 to 19, so the result ranges from 70 to 89.
	 */
	private static int randomPercent() {
		return new Random().nextInt(20) + 70;
	}
}
