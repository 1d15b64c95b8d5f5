/*
 * Posts the energy-full notification with a fixed title and text, using the same icon as both the
 * small and the large icon. Tapping it opens UnityPlayerActivity with code 1016. After posting, it
 * stores the show time, bumps the daily count in UserNotificationManager and sends show events to
 * both analytics helpers. Unlike the challenge notifier, it touches no probability key.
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

public class EnergyFullNotifier {
	public static void showEnergyFullNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_ntf_energy);
		builder.setLargeIcon(icon);
		builder.setSmallIcon(R.drawable.ic_ntf_energy);
		builder.setAutoCancel(true);
		builder.setContentTitle(context.getString(R.string.nt_energy_full));
		builder.setContentText(context.getString(R.string.nt_energy_full_desc));

		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1016);

		// Request code 0 is shared by all notifiers here, and with FLAG_UPDATE_CURRENT a matching
		// pending intent has its extras replaced by this one's.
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
		// The shared id 10001 makes this notification replace any other one posted by these
		// notifiers.
		notificationManager.notify(10001, notification);

		// Starts the 30-minute gap checked by isIntervalSatifsfy.
		PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
		UserNotificationManager.recordNotifyCount(context);
		AnalyticsHelper.getInstance(context).sendEvent("notify_energy_full", "show", "");
		FirebaseAnalyticsHelper.getInstance(context);
		FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_energy_full", null);
	}

}
