/*
 * Posts a notification that sums up new video likes and comments, then records that it was shown.
 * The text line is picked from the two counts, and a tap opens UnityPlayerActivity with the intent
 * from createIntentFromNtf. The notification replaces any other posted under id 10001. Afterwards
 * it resets the stored video-comment content, stamps the general and video-comment show times,
 * increments the shared count and logs a show event to both analytics helpers.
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

public class VideoCommentNotifier {

    public static void showVideoComment(Context context, int videoLikesCount, int commentsCount) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 设置Small icon
        builder.setSmallIcon(R.drawable.ic_sbar_notify);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify_unlock_chapter);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.nt_video_comment_title));

        // Likes only: for example, 3 likes and 0 comments uses the like summary with 3. When both
        // counts are 0, or either is negative, no branch matches and the notification has a title
        // but no text.
        if (videoLikesCount > 0 && commentsCount == 0) {
            builder.setContentText(context.getString(R.string.nt_video_like_summary, videoLikesCount));
        } else if (videoLikesCount == 0 && commentsCount > 0) {
            builder.setContentText(context.getString(R.string.nt_comment_summary, commentsCount));
        } else if (videoLikesCount > 0 && commentsCount > 0) {
            // Both present: 2 likes and 5 comments fill the combined string with "2" and "5".
            // These are passed as Strings, unlike the int arguments of the single-count branches.
            builder.setContentText(context.getString(R.string.nt_video_comment_summary, String.valueOf(videoLikesCount),
                    String.valueOf(commentsCount)));
        }


        Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1008);
        // Request code 0 with FLAG_UPDATE_CURRENT means that if a matching pending intent already
        // exists, it is updated with this intent's extras rather than a new one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification n = builder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n.priority = Notification.PRIORITY_MAX;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        notificationManager.notify(10001, n);

        // Clears the saved comment content and records two timestamps: the general one that every
        // notifier here writes, and one that only this notification writes.
        PreferenceHelper.putString(context, "video_comment_notify_content", "");
        PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
        PreferenceHelper.putLong(context, "last_show_video_comment_notify_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);


        // Unlike SuperBundleNotifier, the show event goes through the instance's sendEvent rather
        // than the static sendRealTimeEvents.
        AnalyticsHelper.getInstance(context).sendEvent("notify_video_comment", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_video_comment", null);
    }
}
