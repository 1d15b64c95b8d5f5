package com.pelveria.game.fd.two.util;

import android.util.Log;

/**
 * App events for ad attribution. The service is not part of this build, so events go to the log.
 */
public class AppEventsUtil {

  public static void logEvent(String event, String value, String extra) {
    Log.i("AppEvents", event + "/" + value + "/" + extra);
  }
}
