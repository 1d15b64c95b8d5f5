package com.pelveria.game.fd.two.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes stale files from the app's cache dir. The HTTP cache in ".cache" is left to OkHttp.
 */
public class CacheCleaner {

  private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

  private final Context context;

  public CacheCleaner(Context context) {
    this.context = context;
  }

  public void clean() {
    File[] files = context.getCacheDir().listFiles();
    if (files == null) {
      return;
    }
    long now = System.currentTimeMillis();
    for (File file : files) {
      if (!".cache".equals(file.getName()) && now - file.lastModified() > MAX_AGE_MS) {
        delete(file);
      }
    }
  }

  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }
}
