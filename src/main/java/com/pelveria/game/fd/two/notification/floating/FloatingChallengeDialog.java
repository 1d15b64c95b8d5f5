/*
 * Shows a full-width overlay window at the top of the screen that invites the user into a
 * challenge. When the overlay cannot be shown, or goes away without a tap, it falls back to a
 * regular notification from ChallengeNotifier. The constructor inflates the view and wires its
 * buttons once. show adds the view to the WindowManager, records the show, schedules an
 * auto-dismiss after 15 s and starts a visible seconds countdown; dismiss removes the view and
 * cancels pending messages and the timer. The showing flag keeps add and remove paired, and all
 * timing runs on one Handler.
 */
package com.pelveria.game.fd.two.notification.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.UnityPlayerActivity;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.analytics.FirebaseAnalyticsHelper;
import com.pelveria.game.fd.two.notification.ChallengeNotifier;
import com.pelveria.game.fd.two.notification.UserNotificationManager;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import java.util.Random;

public class FloatingChallengeDialog {

    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;
    private Context context;
    private TextView timerText;
    /**
     * A new countdown is created 800 ms into each show, so this field is null until the first
     * countdown starts; dismiss checks for that.
     */
    DismissCountdown countdown;
    /**
     * The Handler is built without a Looper, so it binds to the constructing thread's Looper; the
     * object must be created on a thread that has one, such as the main thread. Returning false
     * also lets Handler run its own handleMessage, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;

                // what 1 is the 15 s auto-dismiss: the overlay closes and the challenge is offered
                // again as a normal notification. what 0 only closes the overlay.
                case 1:
                    dismiss();
                    ChallengeNotifier.showChallengeNotification(context);
                    AnalyticsHelper.getInstance(context).sendEvent("floating_dlg", "autodismiss", "");
                    break;

                default:
                    break;
            }
            return false;
        }
    });


    public FloatingChallengeDialog(Context context) {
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
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the windows behind it.
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // TYPE_SYSTEM_ALERT needs overlay permission. If addView is refused, show catches the
        // exception and posts the notification instead.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.windowAnimations = R.style.FloatNotificationAnim;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.floating_dialog_notify_height);

        view = LayoutInflater.from(context).inflate(R.layout.notify_layout_floating_dialog, null, false);

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsHelper.getInstance(context).sendEvent("floating_dlg", "close", "");
                ChallengeNotifier.showChallengeNotification(context);
            }
        });

        TextView msg1 = (TextView) view.findViewById(R.id.msg1);
        // nextInt(20) returns 0 to 19, so the figure shown is 70 to 89 percent; for example, 5
        // gives "75%". The filled-in string is then parsed as HTML.
        int randomPercent = 70 + (new Random()).nextInt(20);
        String percent = randomPercent+"%";
        msg1.setText(Html.fromHtml(context.getString(R.string.nt_challenge_msg1, percent)));

        // 点击出发应用
        view.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent intent = UnityPlayerActivity.createIntentFromNtf(context, 1009);
                context.startActivity(intent);

                AnalyticsHelper.getInstance(context).sendEvent("floating_dlg", "play", "");
                FirebaseAnalyticsHelper.getInstance(context);
                FirebaseAnalyticsHelper.sendNotifyEvent("notify_click", "floating_dlg", null);
            }
        });

        timerText = (TextView) view.findViewById(R.id.time);
    }

    /**
     * Does nothing while the overlay is already showing. showing becomes true only after addView
     * succeeds, so a failed add leaves it false. Any exception is caught and turned into the
     * fallback notification.
     */
    public void show() {
        try {
            if(!showing) {
                windowManager.addView(view, layoutParams);

                showing = true;
                PreferenceHelper.putBoolean(context, "is_show_challenge_notify", true);
                PreferenceHelper.putLong(context, "last_notify_show_time", System.currentTimeMillis());
                AnalyticsHelper.getInstance(context).sendEvent("floating_dlg", "show", "");
                FirebaseAnalyticsHelper.getInstance(context);
                FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "floating_dlg", null);

                scheduleAutoDismiss();
                startCountdown();
                UserNotificationManager.recordNotifyCount(context);
            }
        } catch (Exception e) {
            // 显示弹窗失败
            e.getMessage();
            ChallengeNotifier.showChallengeNotification(context);

        }


    }

    /**
     * Removes both queued messages before removing the view, so a pending auto-dismiss cannot fire
     * and post a second notification after a manual close. Exceptions are swallowed; if removeView
     * throws, showing stays true.
     */
    public void dismiss() {
        try {
            if(showing) {
                handler.removeMessages(0);
                handler.removeMessages(1);
                windowManager.removeView(view);
                showing = false;
                if (countdown != null) {
                    countdown.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    private void startCountdown() {
        // 界面显示切换完成后，开始显示倒计时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown = new DismissCountdown(timerText, 15000, 1000L);
                countdown.start();
            }
        }, 800);
    }

    private void scheduleAutoDismiss() {
        // Clearing any queued what-1 message first keeps a single auto-dismiss pending.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    private class DismissCountdown extends CountDownTimer {
        TextView textView;

        public DismissCountdown(TextView view, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.textView = view;
        }

        @Override
        public void onFinish() {
            this.textView.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 9400 ms left, the text shows "9".
            textView.setText(millisUntilFinished/1000 + "");
        }
    }
}
