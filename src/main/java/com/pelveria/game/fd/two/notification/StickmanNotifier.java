/*
 * Posts the stickman notification with a fixed title, summary and large icon, and opens
 * UnityPlayerActivity with code 1011 on tap. The matching check, shouldShowStickManNotify, passes
 * only below level 51 and on a day other than the last play. After posting, it stores the show
 * time, bumps the daily count and sends show events to both analytics helpers.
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

public class StickmanNotifier {
	public static void showStickmanNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_sbar_notify);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_notify_stickman);
		builder.setLargeIcon(icon);
		builder.setAutoCancel(true);
		builder.setContentTitle(context.getString(R.string.nt_stickman_title));
		builder.setContentText(context.getString(R.string.nt_stickman_summary));
		
		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1011);

		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent
		// from an earlier notification.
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
		// The shared id 10001 makes this replace any notification posted by the other notifiers.
		notificationManager.notify(10001, notification);

		// Starts the 30-minute gap.
		PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
		UserNotificationManager.recordNotifyCount(context);
		AnalyticsHelper.getInstance(context).sendEvent("notify_stickman", "show", "");
		FirebaseAnalyticsHelper.getInstance(context);
		FirebaseAnalyticsHelper.sendNotifyEvent("notify_show",
				"notify_stickman", null);
	}
}
