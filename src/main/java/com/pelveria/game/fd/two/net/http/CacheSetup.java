/*
 * Wraps an OkHttpClient.Builder: with() takes the builder, cacheDuration and networkMonitor record
 * optional settings, and build() adds one interceptor for each setting that was given. It then
 * returns the builder that was wrapped.
 */
package com.pelveria.game.fd.two.net.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets up how an OkHttp client uses its cache: answers are kept for the cache duration, and while
 * the network monitor reports no network, requests are served from the cache even when stale.
 */
public class CacheSetup {

  public interface NetworkMonitor {
    boolean isNetworkAvailable();
  }

  private final OkHttpClient.Builder builder;
  private long cacheSeconds;
  private NetworkMonitor networkMonitor;

  private CacheSetup(OkHttpClient.Builder builder) {
    this.builder = builder;
  }

  public static CacheSetup with(OkHttpClient.Builder builder) {
    return new CacheSetup(builder);
  }

  public CacheSetup cacheDuration(long duration, TimeUnit unit) {
    // The duration is truncated to whole seconds, so 500 ms gives 0, and build() then adds no
    // caching interceptor.
    cacheSeconds = unit.toSeconds(duration);
    return this;
  }

  public CacheSetup networkMonitor(NetworkMonitor monitor) {
    networkMonitor = monitor;
    return this;
  }

  public OkHttpClient.Builder build() {
    if (cacheSeconds > 0) {
      final long maxAge = cacheSeconds;
      builder.addNetworkInterceptor(new Interceptor() {
        @Override public Response intercept(Chain chain) throws IOException {
          return chain.proceed(chain.request()).newBuilder()
              .removeHeader("Pragma")
              .header("Cache-Control", "public, max-age=" + maxAge)
              .build();
        }
      });
    }
    if (networkMonitor != null) {
      final NetworkMonitor monitor = networkMonitor;
      builder.addInterceptor(new Interceptor() {
        @Override public Response intercept(Chain chain) throws IOException {
          Request request = chain.request();
          if (!monitor.isNetworkAvailable()) {
            // FORCE_CACHE serves a stored answer whatever its age. If nothing is stored, OkHttp
            // answers 504 without using the network.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
          }
          return chain.proceed(request);
        }
      });
    }
    // Calling build() twice adds each interceptor twice.
    return builder;
  }
}
