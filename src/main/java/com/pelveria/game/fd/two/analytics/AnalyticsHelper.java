/*
 * Writes events to the log under "Analytics" as "category/action/label", adding a "realtime "
 * prefix for real-time events. The instance method only forwards to the static one.
 */
package com.pelveria.game.fd.two.analytics;

import android.content.Context;
import android.util.Log;

/**
 * App events. The analytics service is not part of this build, so events go to the log.
 */
public class AnalyticsHelper {

  private static final String TAG = "Analytics";
  private static AnalyticsHelper instance;

  private AnalyticsHelper() {
  }

  /**
   * The Context is ignored. The first call creates the instance and every later call returns it.
   */
  public static synchronized AnalyticsHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsHelper();
    }
    return instance;
  }

  public void sendEvent(String category, String action, String label) {
    sendEvents(category, action, label);
  }

  public static void sendEvents(String category, String action, String label) {
    Log.i(TAG, category + "/" + action + "/" + label);
  }

  public static void sendRealTimeEvents(String category, String action, String label) {
    Log.i(TAG, "realtime " + category + "/" + action + "/" + label);
  }
}
