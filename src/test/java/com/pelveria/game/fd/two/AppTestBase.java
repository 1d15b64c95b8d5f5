/*
 * Gives each test the real MyApplication as Robolectric created it, with the activity's static
 * flags reset. Its helpers point the API base URL at a local MockWebServer, advance the main
 * looper, poll for work on other threads, read captured logs, and fetch the notification with id
 * 10001 and its ntf_code.
 */
package com.pelveria.game.fd.two;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelveria.game.fd.two.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app as the manifest starts it (MyApplication.onCreate has run), and what a user sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected MyApplication app;

  @Before public void startApp() {
    app = (MyApplication) RuntimeEnvironment.getApplication();
    // Static fields outlive a single test, so they are reset here to keep one test's values out of
    // the next.
    UnityPlayerActivity.mIsRunning = false;
    UnityPlayerActivity.sVerifyEnabled = false;
  }

  @After public void stopApp() {
    EventBus.getDefault().unregister(app);
  }

  /** The game server's stand-in, answering with these codes, with the base URL pointed at it. */
  protected MockWebServer server(int... codes) throws Exception {
    MockWebServer server = new MockWebServer();
    for (int code : codes) {
      server.enqueue(new MockResponse().setResponseCode(code));
    }
    server.start();
    // ApiClient reads "api_base_url" on every call, so the next request goes to this server.
    PreferenceHelper.putString(app, "api_base_url", server.url("/").toString());
    return server;
  }

  protected static void idle(long ms) {
    // idleFor moves the looper clock forward and runs each delayed task when its time comes, such
    // as a handler's 3.5 s wait.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Waits up to 10 s for work on other threads, running the main looper meanwhile. */
  protected static void await(Callable<Boolean> done) throws Exception {
    // 500 checks, 20 ms apart, make the 10 s. The loop ends quietly when time runs out, so callers
    // assert afterwards.
    for (int i = 0; i < 500 && !done.call(); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
  }

  protected static String log(String tag) {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      sb.append(item.msg).append('\n');
    }
    return sb.toString();
  }

  protected Notification shownNotification() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(10001);
  }

  protected static int ntfCode(Notification n) {
    // Reads the intent stored in the notification's PendingIntent, giving -1 when it has no code.
    return shadowOf(n.contentIntent).getSavedIntent().getIntExtra("ntf_code", -1);
  }
}
