/*
 * Posts the super-bundle system notification and records that it was shown. showSuperBundle builds
 * a title-only notification whose tap opens UnityPlayerActivity with the intent from
 * createIntentFromNtf, and posts it under id 10001. It then writes the show time and a shown flag
 * to preferences, bumps the shared notification count and sends a show event to both analytics
 * helpers. Nothing is kept between calls: all state lives in preferences and the notification
 * manager.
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

public class SuperBundleNotifier {

    public static void showSuperBundle(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 设置Small icon
        builder.setSmallIcon(R.drawable.ic_sbar_notify);
        // The same drawable serves as both the small icon and the large icon; decodeResource turns
        // it into the Bitmap that setLargeIcon needs.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sbar_notify);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.nt_super_bundle_title));

        Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1013);
        // Request code 0 is combined with FLAG_UPDATE_CURRENT. If a matching PendingIntent already
        // exists, it is reused and given this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification n = builder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The priority field exists only from Jelly Bean, hence the version check.
            n.priority = Notification.PRIORITY_MAX;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // VideoCommentNotifier and WelcomeBackNotifier also post under id 10001, so posting here
        // replaces whichever of those is on screen.
        notificationManager.notify(10001, n);

        PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        PreferenceHelper.putBoolean(context, "is_super_bundle_notify_show", true);


        // The instance returned by getInstance is discarded; the events go through the helpers'
        // static send methods.
        AnalyticsHelper.getInstance(context);
        AnalyticsHelper.sendRealTimeEvents("notify_super_bundle", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_super_bundle", null);
    }
}
