/*
 * Adds the package name and version code as headers to each request passing through this OkHttp
 * interceptor. Both values are read once, at construction.
 */
package com.pelveria.game.fd.two.net.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the game server which app and version is calling.
 */
public class AppHttpInterceptor implements Interceptor {

  private final String packageName;
  private final String versionCode;

  public AppHttpInterceptor(Context context) {
    packageName = context.getPackageName();
    String version = "0";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      // versionCode is the integer build number, stored as text for the header.
      version = String.valueOf(info.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // keeps "0"
    }
    versionCode = version;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    // header() replaces any existing value with the same name instead of adding a second one.
    return chain.proceed(chain.request().newBuilder()
        .header("X-App-Package", packageName)
        .header("X-App-Version", versionCode)
        .build());
  }
}
