/*
 * Shows the hint-video notification with a custom RemoteViews layout whose title is formatted with
 * the given level, and opens UnityPlayerActivity with code 1002 on tap. It then saves that level
 * and the show time. shouldShowHintVideoNotification reads both: it refuses a repeat while the
 * saved level equals one past the highest passed level, and until 30 minutes have passed.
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
import com.pelveria.game.fd.two.util.PreferenceHelper;

public class HintVideoNotifier {
	public static void showHintVideoNotification(Context context, int level) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_sbar_notify);
		builder.setAutoCancel(true);

		// A custom content view takes the place of the standard title and text, so only the
		// layout's title view is filled in.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_hint);
		remoteViews.setTextViewText(R.id.title, context.getString(R.string.nt_hint_video_title, level));
		builder.setContent(remoteViews);
		
		Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1002);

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

		// Read back by shouldShowHintVideoNotification so that no second notification goes out for
		// the same level value.
		PreferenceHelper.putInt(context, "last_hint_notify_level", level);
		PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
		UserNotificationManager.recordNotifyCount(context);
		AnalyticsHelper.getInstance(context).sendEvent("notify_hint_video_new", "show", "");
		FirebaseAnalyticsHelper.getInstance(context);
		FirebaseAnalyticsHelper.sendNotifyEvent("notify_show",
				"notify_hint_video_new", null);
	}
}
