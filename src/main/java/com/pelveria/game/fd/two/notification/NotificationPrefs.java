/*
 * Records in the "cash" preferences whether the notification with a given id is showing, and when
 * it started showing.
 */
package com.pelveria.game.fd.two.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {
	public static void setNotificationShowing(Context context,int notificationId, boolean showing) {
		SharedPreferences sp = context.getSharedPreferences("cash", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_showing_notification_" + notificationId, showing);
		// The time is written only when showing, so clearing the flag leaves the last show time in
		// place.
		if (showing) {
			editor.putLong("show_notification_time_" + notificationId, System.currentTimeMillis());
		}
		editor.apply();
	}
}
