package com.pelveria.game.fd.two.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Notification events. The analytics service is not part of this build, so events go to the log.
 */
public class FirebaseAnalyticsHelper {

  private static FirebaseAnalyticsHelper instance;

  private FirebaseAnalyticsHelper() {
  }

  public static synchronized FirebaseAnalyticsHelper getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalyticsHelper();
    }
    return instance;
  }

  public static void sendNotifyEvent(String event, String name, String value) {
    Log.i("FirebaseAnalytics", event + "/" + name + "/" + value);
  }
}
