/*
 * Shows a full-width top overlay for the stickman content. It works like FloatingChallengeDialog
 * but has no countdown, random text or Firebase events. The constructor inflates and wires the
 * view; show adds it to the WindowManager, stamps the show time, logs it and schedules a 15 s
 * auto-dismiss; dismiss removes it. Closing, auto-dismissing or failing to show all fall back to
 * StickmanNotifier's regular notification, while tapping the content launches UnityPlayerActivity
 * directly.
 */
package com.pelveria.game.fd.two.notification.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.UnityPlayerActivity;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.notification.StickmanNotifier;
import com.pelveria.game.fd.two.notification.UserNotificationManager;
import com.pelveria.game.fd.two.util.PreferenceHelper;

public class FloatingStickmanDialog {

    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;
    private Context context;
    /**
     * The Handler is bound to the constructing thread's Looper, so build this object on a thread
     * that has one. what 1 closes the overlay and offers it again as a notification; what 0 only
     * closes it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;

                case 1:
                    dismiss();
                    StickmanNotifier.showStickmanNotification(context);
                    AnalyticsHelper.getInstance(context).sendEvent("floating_stick", "autodismiss", "");
                    break;

                default:
                    break;
            }
            return false;
        }
    });


    public FloatingStickmanDialog(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);


        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the overlay to the windows behind it;
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // TYPE_SYSTEM_ALERT needs overlay permission. A refused addView lands in show's catch,
        // which posts the notification instead.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.windowAnimations = R.style.FloatNotificationAnim;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.floating_dialog_notify_height);

        view = LayoutInflater.from(context).inflate(R.layout.notify_layout_floating_stickman, null, false);

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed first, then the notification is posted, so closing still
                // leaves the user a way back to the content.
                dismiss();
                AnalyticsHelper.getInstance(context).sendEvent("floating_stick", "close", "");
                StickmanNotifier.showStickmanNotification(context);

            }
        });

        // 点击出发应用
        view.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also drops the queued auto-dismiss, so the fallback
                // notification will not appear 15 s after show once the user has tapped through.
                dismiss();

                Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1012);
                context.startActivity(intent);

                AnalyticsHelper.getInstance(context).sendEvent("floating_stick", "play", "");
            }
        });

    }

    /**
     * Does nothing while the overlay is already showing. showing becomes true only after addView
     * succeeds, so a failed add can be retried on a later call. Every exception becomes the
     * fallback notification.
     */
    public void show() {
        try {
            if(!showing) {
                windowManager.addView(view, layoutParams);

                showing = true;
                PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
                AnalyticsHelper.getInstance(context).sendEvent("floating_stick", "show", "");

                scheduleAutoDismiss();
                UserNotificationManager.recordNotifyCount(context);
            }
        } catch (Exception e) {
            // 显示弹窗失败
            e.getMessage();
            StickmanNotifier.showStickmanNotification(context);

        }


    }

    /**
     * Clears both queued messages before removing the view, so a pending auto-dismiss cannot post
     * the notification after a manual close. Exceptions are swallowed; if removeView throws,
     * showing stays true.
     */
    public void dismiss() {
        try {
            if(showing) {
                handler.removeMessages(0);
                handler.removeMessages(1);
                windowManager.removeView(view);
                showing = false;
            }
        } catch (Exception e) {
        }
    }


    private void scheduleAutoDismiss() {
        // Removing any queued what-1 message first keeps a single auto-dismiss pending, due 15000
        // ms after show.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 15000);
    }

}
