/*
 * Reads game progress from the player prefs held by MyApplication, where some values are stored as
 * text. Parses the video comment content kept in the app settings. Returns directories under the
 * files dir, creating them on each request.
 */
package com.pelveria.game.fd.two.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelveria.game.fd.two.MyApplication;

import java.io.File;
import java.util.Calendar;

/**
 * Game state that the game writes into its player prefs, the app's file dirs, and date helpers.
 */
public class Utility {

  private static SharedPreferences playerPrefs() {
    return MyApplication.instance.getPlayerPrefs();
  }

  public static int getMaxPassedLevel(Context context) {
    return playerPrefs().getInt("MaxPassedLevel", 0);
  }

  public static int getCurLevelFailureTimes(Context context) {
    return playerPrefs().getInt("CurLevelFailureTimes", 0);
  }

  public static long GetLastQuitTime() {
    try {
      return Long.parseLong(playerPrefs().getString("LastQuitTime", "0"));
    } catch (NumberFormatException e) {
      // A non-numeric value counts the same as no stored quit time.
      return 0L;
    }
  }

  public static String GetNextWelcomeBackMaxFans() {
    return playerPrefs().getString("NextWelcomeBackMaxFans", "");
  }

  /**
   * Likes, comments and the recommended level, from the stored "likes,comments,level" content;
   * a missing or unreadable number counts as 0.
   */
  public static int[] getVideoCommentNotofyInfos(Context context) {
    int[] infos = new int[3];
    // "5,2,33" gives [5, 2, 33], and "7" gives [7, 0, 0]. No stored value splits to [""], which
    // fails to parse, giving [0, 0, 0]. Fields after the third are ignored.
    String[] parts = PreferenceHelper.getString(context, "video_comment_notify_content").split(",");
    for (int i = 0; i < parts.length && i < infos.length; i++) {
      try {
        infos[i] = Integer.parseInt(parts[i].trim());
      } catch (NumberFormatException e) {
        infos[i] = 0;
      }
    }
    return infos;
  }

  public static boolean isSameDay(long time1, long time2) {
    Calendar c1 = Calendar.getInstance();
    c1.setTimeInMillis(time1);
    Calendar c2 = Calendar.getInstance();
    c2.setTimeInMillis(time2);
    // Days are compared in the device's default time zone, so two times on either side of local
    // midnight are different days.
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
        && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
  }

  public static String getImageFilePathDir(Context context) {
    return filesDir(context, "image");
  }

  public static String getVideoFilePathDir(Context context) {
    return filesDir(context, "video");
  }

  public static String getLevelScsImgFilePathDir(Context context) {
    return filesDir(context, "level_scs_img");
  }

  public static String getImageCachePathDir(Context context) {
    return filesDir(context, "image_cache");
  }

  /**
   * Empties the image cache dir.
   */
  public static void clearCacheFile(Context context) {
    File[] files = new File(getImageCachePathDir(context)).listFiles();
    if (files != null) {
      for (File file : files) {
        // Only files directly in the directory are deleted; File.delete fails on a non-empty
        // subdirectory.
        file.delete();
      }
    }
  }

  private static String filesDir(Context context, String name) {
    File dir = new File(context.getFilesDir(), name);
    // mkdirs creates missing parents and does nothing if the directory exists. Its result is not
    // checked, so the path is returned either way.
    dir.mkdirs();
    return dir.getAbsolutePath();
  }
}
