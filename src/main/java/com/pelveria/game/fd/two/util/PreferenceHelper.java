/*
 * Each getter and setter opens the private "app_settings" file and reads or writes one key. The
 * player prefs that Utility reads are a separate store.
 */
package com.pelveria.game.fd.two.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, all in one preferences file.
 */
public class PreferenceHelper {

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
  }

  public static int getInt(Context context, String key, int defValue) {
    return prefs(context).getInt(key, defValue);
  }

  /**
   * A missing key reads as 0L here and as "" in getString. The other getters take their default
   * from the caller.
   */
  public static long getLong(Context context, String key) {
    return prefs(context).getLong(key, 0L);
  }

  public static String getString(Context context, String key) {
    return prefs(context).getString(key, "");
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    return prefs(context).getBoolean(key, defValue);
  }

  public static float getFloat(Context context, String key, float defValue) {
    return prefs(context).getFloat(key, defValue);
  }

  /**
   * apply() changes the in-memory values at once and writes to disk in the background, so a read
   * straight after sees the new value.
   */
  public static void putInt(Context context, String key, int value) {
    prefs(context).edit().putInt(key, value).apply();
  }

  public static void putLong(Context context, String key, long value) {
    prefs(context).edit().putLong(key, value).apply();
  }

  public static void putString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }

  public static void putBoolean(Context context, String key, boolean value) {
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static void putFloat(Context context, String key, float value) {
    prefs(context).edit().putFloat(key, value).apply();
  }
}
