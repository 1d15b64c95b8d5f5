package com.pelveria.game.fd.two.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Removes a local file once it is no longer needed, such as an uploaded video.
 */
public class LocalFileCleaner {

  public static void clean(String filePath, Context context) {
    if (!new File(filePath).delete()) {
      Log.w("LocalFileCleaner", "could not delete " + filePath);
    }
  }
}
