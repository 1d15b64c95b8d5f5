/*
 * Posts a welcome-back notification whose body is a custom RemoteViews layout, then records that
 * it was shown. The caller's maxFans text is formatted into the layout's title, and a tap opens
 * UnityPlayerActivity via createIntentFromNtf. It posts under id 10001, replacing the other
 * notifiers in this package that use that id. After posting it stamps the show time, increments
 * the shared count and sends show events to both analytics helpers.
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

public class WelcomeBackNotifier {

    /**
     * Posts the welcome-back notification with a custom layout whose title text contains the
     * count of fans waiting.
     */
    public static void showWelcomeBack(Context context, String maxFans) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 设置Small icon
        builder.setSmallIcon(R.drawable.ic_sbar_notify);
        builder.setAutoCancel(true);

        // RemoteViews takes the package name so the system can inflate this app's layout. No
        // content title or large icon is set here; the custom layout supplies the visible body.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_welcome_back);
        // maxFans is passed unchecked as a format argument to the string resource.
        views.setTextViewText(R.id.title, context.getString(R.string.nt_welcome_back, maxFans));
        builder.setContent(views);


        Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1015);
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
        notificationManager.notify(10001, n);

        PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);

        AnalyticsHelper.getInstance(context).sendEvent("notify_welcome_back", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_welcome_back", null);
    }
}
