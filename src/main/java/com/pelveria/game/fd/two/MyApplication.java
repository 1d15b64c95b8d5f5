/*
 * Application subclass that starts the app's services and turns ad-strategy events into local
 * notifications. onCreate initialises SDKs, publishes the process-wide instance, cleans the cache,
 * starts syncing, registers with EventBus and prepares file directories off the main thread. Each
 * callback-bearing onEventMainThread overload runs a priority chain of UserNotificationManager
 * checks, mostly after a delay. It shows at most one notification and reports onNotified or
 * onSkipped to the event's callback. The static factories build OkHttp clients from instance, so
 * they need onCreate to have run.
 */
package com.pelveria.game.fd.two;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.calvidor.sdk.Calvidor;
import com.crashlytics.android.Crashlytics;
import com.fw.basemodules.ad.strategy.event.ChallengeEvent;
import com.fw.basemodules.ad.strategy.event.GamePlayEvent;
import com.fw.basemodules.ad.strategy.event.HintVideoEvent;
import com.fw.basemodules.ad.strategy.event.VideoLikeEvent;
import com.fw.basemodules.ad.strategy.event.WelcomeBackEvent;
import com.fw.basemodules.event.ReUpdateEvent;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.event.EnergyEvent;
import com.pelveria.game.fd.two.net.http.AppHttpInterceptor;
import com.pelveria.game.fd.two.net.http.CacheSetup;
import com.pelveria.game.fd.two.notification.EnergyFullNotifier;
import com.pelveria.game.fd.two.notification.HintVideoNotifier;
import com.pelveria.game.fd.two.notification.RewardNotifier;
import com.pelveria.game.fd.two.notification.StickmanNotifier;
import com.pelveria.game.fd.two.notification.SuperBundleNotifier;
import com.pelveria.game.fd.two.notification.UserNotificationManager;
import com.pelveria.game.fd.two.notification.VideoCommentNotifier;
import com.pelveria.game.fd.two.notification.WelcomeBackNotifier;
import com.pelveria.game.fd.two.notification.floating.FloatingChallengeDialog;
import com.pelveria.game.fd.two.notification.floating.FloatingStickmanDialog;
import com.pelveria.game.fd.two.service.SyncService;
import com.pelveria.game.fd.two.service.SyncServiceJbS;
import com.pelveria.game.fd.two.util.CacheCleaner;
import com.pelveria.game.fd.two.util.Utility;
import com.unity3d.player.UnityPlayer;

import de.greenrobot.event.EventBus;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyApplication extends Application {

  /**
   * Assigned in onCreate and read by other classes and by the static client factories; it is null
   * before onCreate runs.
   */
  public static MyApplication instance;

  /**
   * Created with the application object, so it posts to the main looper. what 0 shows the
   * challenge dialog and what 1 the stickman dialog, each built on the application context.
   */
  private Handler notificationHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          new FloatingChallengeDialog(getApplicationContext()).show();
          break;
        case 1:
          new FloatingStickmanDialog(getApplicationContext()).show();
          break;
      }
      // Returning false passes the message on to the Handler's own handleMessage, which does
      // nothing for a plain Handler.
      return false;
    }
  });

  @Override public void onCreate() {
    super.onCreate();
    // instance is set only after the first two SDK calls, so any code run inside them sees it as
    // null.
    Calvidor.init(this);
    Fabric.with(this, new Crashlytics());
    instance = this;
    // Runs synchronously on the main thread, before sync, analytics and event registration start.
    cleanCache();
    startSyncService();
    AnalyticsHelper.getInstance(this);
    // EventBus delivers the onEventMainThread methods on the main thread. That is why the Handlers
    // created inside them post their delayed checks to the main looper.
    EventBus.getDefault().register(this);
    UserNotificationManager.Init();
    warmUpFileDirs(); //初始化文件夹
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate, so classes in secondary dex files are loadable when the SDKs
    // initialise there.
    MultiDex.install(this);
  }

  private void cleanCache() {
    CacheCleaner cacheCleaner = new CacheCleaner(this);
    cacheCleaner.clean();
  }

  private void startSyncService() {
    // From API 26 starting a background service is restricted, so sync is scheduled through
    // SyncServiceJbS there and started directly below that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      SyncServiceJbS.schedule(this);
    } else {
      startService(new Intent(this, SyncService.class));
    }
  }

  /**
   * After 3500 ms, this skips when notifications are off, mIsRunning is set, fewer than 3 levels
   * are passed, the interval has not elapsed or the daily limit is reached. After those checks,
   * the hint video notification wins over the super bundle. For example, with max passed level 5
   * and every check passing, the hint notification is shown for level 6.
   */
  public void onEventMainThread(final HintVideoEvent event) {
    Log.e("dev_bug", "EventHintVideoStrategy");
    if (null != event) {
      if (null != event.callback) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Log.e("dev_bug", "EventHintVideoStrategy delay");
            // The switch is checked first with an early return, so no other rule is consulted
            // while notifications are off.
            if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
              Log.e("dev_bug", "EventHintVideoStrategy isNotificationOff exit");
              event.callback
                  .onSkipped();
              return;
            }
            if (UnityPlayerActivity.mIsRunning) { // 游戏运行着直接退出
              event.callback.onSkipped();
            } else if (Utility.getMaxPassedLevel(getApplicationContext()) < 3) {
              event.callback.onSkipped();
            } else if (!UserNotificationManager.isIntervalSatifsfy(
                getApplicationContext())) { //间隔时间不满足进
              event.callback.onSkipped();
            } else if (UserNotificationManager.isToNotifyLimitPerDay(
                getApplicationContext())) { //每天的上限通知限制
              event.callback.onSkipped();
              Log.e("dev_bug", "hint notify to count limit exit");
            } else if (event != null && UserNotificationManager.shouldShowHintVideoNotification(
                getApplicationContext(), false)) { //显示hint video
              HintVideoNotifier.showHintVideoNotification(getApplicationContext(),
                  Utility.getMaxPassedLevel(getApplicationContext()) + 1);
              event.callback.onNotified();
              Log.e("dev_bug", "EventHintVideoStrategy show");
            } else if (UserNotificationManager.shouldShowSuperBundleNotification(
                getApplicationContext(), false)) { //显示超级礼包
              Log.e("dev_bug", "super bundle notify show success");
              SuperBundleNotifier.showSuperBundle(getApplicationContext());
              event.callback.onNotified();
            } else {
              Log.e("dev_bug", "super bundle notify end exit");
              event.callback.onSkipped();
            }
          }
        }, 3500);
      }
    }
  }

  //体力通知事件
  public void onEventMainThread(final EnergyEvent event) {
    // Energy is gated more lightly: after 2500 ms only the notification switch and the energy rule
    // apply, with no running-game, interval or daily-limit check. onNotified is sent before the
    // notification is built.
    if (null != event) {
      if (null != event.callback) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
              event.callback
                  .onSkipped();
              return;
            }
            if (UserNotificationManager.shouldShowEnergyNotify(getApplicationContext(),
                true)) { //如果符合发送条件，显示体力通知
              event.callback.onNotified();
              EnergyFullNotifier.showEnergyFullNotification(getApplicationContext());
            } else {
              event.callback.onSkipped();
            }
          }
        }, 2500);
      }
    }
  }

  //新章节挑战通知
  public void onEventMainThread(final ChallengeEvent event) {
    // Runs at once, with no delay. The challenge is skipped whenever the hint video, super bundle,
    // reward or video like check would show, each called with true. Only then is the challenge
    // dialog posted, and failing that the stickman notification is tried.
    Log.e("dev_bug", "Challenge notify");
    if (null != event) {
      if (null != event.callback) {
        if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
          Log.e("dev_bug", "Challenge notify isNotificationOff exit");
          event.callback.onSkipped();
        } else {
          Log.e("dev_bug", "Challenge notify 111");
          if (UnityPlayerActivity.mIsRunning) { // 游戏运行着直接退出
            Log.e("dev_bug", "Challenge notify 111 exit");
            event.callback.onSkipped();
          } else {
            Log.e("dev_bug", "Challenge notify 222");
            // A failed interval check skips straight away, before the daily limit or any content
            // check.
            if (UserNotificationManager.isIntervalSatifsfy(
                getApplicationContext())) { //满足间隔时间范围继续下一步
              if (UserNotificationManager.isToNotifyLimitPerDay(
                  getApplicationContext())) { //每天的上限通知限制
                event.callback.onSkipped();
                Log.e("dev_bug", "Challenge notify to count limit exit");
              } else if (UserNotificationManager.shouldShowHintVideoNotification(
                  getApplicationContext(), true)) { //如果显示hint video
                Log.e("dev_bug", "hint notify show challenge exit");
                event.callback.onSkipped();
              } else if (UserNotificationManager.shouldShowSuperBundleNotification(
                  getApplicationContext(), true)) { //显示超级礼包
                Log.e("dev_bug", "super bundle notify show challenge exit");
                event.callback.onSkipped();
              } else if (UserNotificationManager.getRewardType(getApplicationContext(),
                  true) > 0) { //显示游戏过程礼包
                Log.e("dev_bug", "reward notify show challenge exit");
                event.callback.onSkipped();
              } else {
                // Entries 0 and 1 are passed to the video like check, so the array must hold at
                // least two items here.
                int[] videoCommentInfo = Utility.getVideoCommentNotofyInfos(getApplicationContext());
                if (UserNotificationManager.shouldShowVideoLikeNotification(
                    getApplicationContext(), videoCommentInfo[0], videoCommentInfo[1],
                    true)) { //显示Level Complete Video 礼包
                  Log.e("dev_bug", "video like notify show challenge exit");
                  event.callback.onSkipped();
                } else {
                  if (UserNotificationManager.shouldShowChallengeNotification(
                      getApplicationContext(), false)) {
                    Log.e("dev_bug", "Challenge notify show 222");
                    // Posts the dialog onto notificationHandler, so it appears after this method
                    // returns, while onNotified is reported right away.
                    scheduleNotification();
                    event.callback.onNotified();
                  } else {
                    Log.e("dev_bug", "Challenge notify 555");
                    if (UserNotificationManager.shouldShowStickManNotify(getApplicationContext(),
                        false)) { //显示小人通知
                      StickmanNotifier.showStickmanNotification(getApplicationContext());
                      Log.e("dev_bug", "Stickman notify show success");
                      event.callback.onNotified();
                    } else {
                      Log.e("dev_bug", "Stickman notify end exit");
                      event.callback.onSkipped();
                    }
                  }
                }
              }
            } else { //间隔条件不满足直接退出
              Log.e("dev_bug", "Challenge notify 222 exit");
              event.callback.onSkipped();
            }
          }
        }
      }
    }
  }

  //游戏内事件
  public void onEventMainThread(final GamePlayEvent event) {
    // After 2500 ms, this applies the same gates as the hint event except the level check. It is
    // skipped if hint video, super bundle or welcome back would show. A reward type above 0 shows
    // the reward notification and stores the type in mRewardType; for example, type 2 shows reward
    // 2 and sets mRewardType to 2.
    Log.e("dev_bug", "reward EventGamePlayStrategy");
    if (null != event) {
      if (null != event.callback) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Log.e("dev_bug", "reward EventGamePlayStrategy delay");
            if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
              Log.e("dev_bug", "reward EventGamePlayStrategy isNotificationOff exit");
              event.callback.onSkipped();
              return;
            }
            if (UnityPlayerActivity.mIsRunning) { // 游戏运行着直接退出
              event.callback.onSkipped();
            } else if (!UserNotificationManager.isIntervalSatifsfy(
                getApplicationContext())) { //间隔时间不满足进
              event.callback.onSkipped();
            } else if (UserNotificationManager.isToNotifyLimitPerDay(
                getApplicationContext())) { //每天的上限通知限制
              event.callback.onSkipped();
              Log.e("dev_bug", "reward notify to count limit exit");
            } else if (UserNotificationManager.shouldShowHintVideoNotification(
                getApplicationContext(), true)) { //如果显示hint video
              Log.e("dev_bug", "reward EventGamePlayStrategy show hint exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.shouldShowSuperBundleNotification(
                getApplicationContext(), true)) { //显示超级礼包
              Log.e("dev_bug", "reward EventGamePlayStrategy show super bundle notify exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.shouldShowWelcomeBackNotification(
                getApplicationContext())) { //显示回归礼包
              Log.e("dev_bug", "reward EventGamePlayStrategy show welcome back notify exit");
              event.callback.onSkipped();
            } else {
              int type =
                  UserNotificationManager.getRewardType(getApplicationContext(), false); //游戏进行过程中
              if (type > 0) { // 需要通知
                Log.e("dev_bug", "reward EventGamePlayStrategy show 111 type:" + type);
                RewardNotifier.showRewardNotification(getApplicationContext(), type);
                UnityPlayerActivity.mRewardType = type;//奖励类型赋值
                event.callback.onNotified(); //发送通知
              } else {
                Log.e("dev_bug", "reward EventGamePlayStrategy show end exit");
                event.callback.onSkipped();
              }
            }
          }
        }, 2500);
      }
    }
  }

  //Level Complete Video 所有通知事件类型关联
  public void onEventMainThread(final VideoLikeEvent event) {
    // After 1500 ms; skipped when hint video, super bundle or reward would show. On success,
    // entries 0 and 1 go to the notification and entry 2 is stored as mVideoLikeRecommendLevel, so
    // the info array needs three entries on this path.
    Log.e("dev_bug", "video like comment notify");
    if (null != event) {
      if (null != event.callback) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Log.e("dev_bug", "video like comment notify delay");
            if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
              Log.e("dev_bug", "Challenge notify isNotificationOff exit");
              event.callback.onSkipped();
              return;
            }
            if (UnityPlayerActivity.mIsRunning) { // 游戏运行着直接退出
              event.callback.onSkipped();
            } else if (!UserNotificationManager.isIntervalSatifsfy(
                getApplicationContext())) { //间隔时间不满足进
              event.callback.onSkipped();
            } else if (UserNotificationManager.isToNotifyLimitPerDay(
                getApplicationContext())) { //每天的上限通知限制
              event.callback.onSkipped();
              Log.e("dev_bug", "video notify to count limit exit");
            } else if (UserNotificationManager.shouldShowHintVideoNotification(
                getApplicationContext(), true)) { //如果显示hint video
              Log.e("dev_bug", "video like comment notify show hint video exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.shouldShowSuperBundleNotification(
                getApplicationContext(), true)) { //显示超级礼包
              Log.e("dev_bug", "super bundle notify show video like exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.getRewardType(getApplicationContext(),
                true) > 0) { //显示游戏过程礼包
              Log.e("dev_bug", "reward notify show game play exit");
              event.callback.onSkipped();
            } else {
              int[] videoCommentInfo = Utility.getVideoCommentNotofyInfos(getApplicationContext());
              if (UserNotificationManager.shouldShowVideoLikeNotification(
                  getApplicationContext(), videoCommentInfo[0], videoCommentInfo[1],
                  false)) { //显示Level Complete Video 礼包
                Log.e("dev_bug", "unlock next chapter notify show 111");
                VideoCommentNotifier.showVideoComment(getApplicationContext(), videoCommentInfo[0],
                    videoCommentInfo[1]);
                event.callback.onNotified();
                UnityPlayerActivity.mVideoLikeRecommendLevel = videoCommentInfo[2];
              } else {
                Log.e("dev_bug", "unlock next chapter notify show end exit");
                event.callback.onSkipped();
              }
            }
          }
        }, 1500);
      }
    }
  }

  //welcome back通知事件
  public void onEventMainThread(final WelcomeBackEvent event) {
    // After 3500 ms; skipped when hint video or super bundle would show. Otherwise the welcome
    // back notification shows with the value from GetNextWelcomeBackMaxFans.
    Log.e("dev_bug", "EventWelcomeBackStrategy");
    if (null != event) {
      if (null != event.callback) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            Log.e("dev_bug", "EventWelcomeBackStrategy delay");
            if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
              Log.e("dev_bug", "EventWelcomeBackStrategy isNotificationOff exit");
              event.callback.onSkipped();
              return;
            }
            if (UnityPlayerActivity.mIsRunning) { // 游戏运行着直接退出
              event.callback.onSkipped();
            } else if (!UserNotificationManager.isIntervalSatifsfy(
                getApplicationContext())) { //间隔时间不满足进
              event.callback.onSkipped();
            } else if (UserNotificationManager.isToNotifyLimitPerDay(
                getApplicationContext())) { //每天的上限通知限制
              event.callback.onSkipped();
              Log.e("dev_bug", "hint notify to count limit exit");
            } else if (UserNotificationManager.shouldShowHintVideoNotification(
                getApplicationContext(), true)) { //如果显示hint video
              Log.e("dev_bug", "reward EventWelcomeBackStrategy show hint exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.shouldShowSuperBundleNotification(
                getApplicationContext(), true)) { //显示超级礼包
              Log.e("dev_bug", "reward EventWelcomeBackStrategy show super bundle notify exit");
              event.callback.onSkipped();
            } else if (UserNotificationManager.shouldShowWelcomeBackNotification(
                getApplicationContext())) { //显示回归礼包
              String value = Utility.GetNextWelcomeBackMaxFans();
              WelcomeBackNotifier.showWelcomeBack(getApplicationContext(), value);
              event.callback.onNotified();
              Log.e("dev_bug", "WelcomeBackNotification show");
            } else {
              Log.e("dev_bug", "No WelcomeBackNotification");
              event.callback.onSkipped();
            }
          }
        }, 3500);
      }
    }
  }

  /**
   * The file is named from the package name plus ".v2.playerprefs" and opened in private mode;
   * BillingPurchaseHandler keeps its consumed-token set here.
   */
  public SharedPreferences getPlayerPrefs() {
    return this.getSharedPreferences(this.getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
  }

  private void scheduleNotification() {
    // Clearing pending what-0 messages first means repeated calls before the queue runs show one
    // dialog, not several. A delay of 0 still defers the show to a later turn of the main loop.
    notificationHandler.removeMessages(0);
    notificationHandler.sendEmptyMessageDelayed(0, 0);
  }

  public void onEventMainThread(final ReUpdateEvent event) {
    // Forwarded to the Unity object "AdBridge(Clone)" with an empty argument; this event has no
    // callback to answer.
    if (null != event) {
      UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnReUpdate", "");
    }
  }

  private void warmUpFileDirs() {
    // Runs on a new thread to keep file work off the main thread. The four path getters are called
    // only for their side effects and their return values are dropped; cached files are cleared
    // after them.
    new Thread(new Runnable() {
      @Override public void run() {
        Utility.getImageFilePathDir(getApplicationContext());
        Utility.getVideoFilePathDir(getApplicationContext());
        Utility.getLevelScsImgFilePathDir(getApplicationContext());
        Utility.getImageCachePathDir(getApplicationContext());
        Utility.clearCacheFile(getApplicationContext());
      }
    }).start();
  }

  private static final Interceptor timingInterceptor = new Interceptor() {
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      System.nanoTime();
      Response response = chain.proceed(request);
      System.nanoTime();
      return response;
    }
  };

  /**
   * Builds a client with a 30-minute cache duration and a network monitor through CacheSetup. It
   * adds a 10 MiB (10485760-byte) disk cache under cacheDir/.cache, a 10 s connect timeout, a 5 s
   * read timeout and the app interceptor.
   */
  public static OkHttpClient createHttpClient() {
    CacheSetup.NetworkMonitor netListener = new CacheSetup.NetworkMonitor() {
      @Override
      public boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) MyApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // reports that case as unavailable.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
      }
    };
    OkHttpClient.Builder builder = CacheSetup.with(new OkHttpClient.Builder())
        .cacheDuration(30, TimeUnit.MINUTES)
        .networkMonitor(netListener)
        .build();
    File cacheFile = new File(instance.getCacheDir(), ".cache");
    Cache cache = new Cache(cacheFile, 10 * 1024 * 1024); //10Mb

    builder
        .connectTimeout(10000, TimeUnit.MILLISECONDS)
        .readTimeout(5000, TimeUnit.MILLISECONDS)
        .addInterceptor(new AppHttpInterceptor(instance.getApplicationContext()));
    builder.cache(cache);
    return builder.build();
  }

  /**
   * Builds a client through CacheSetup with no cache duration or network monitor passed, 60 s
   * connect, write and read timeouts, and the app interceptor.
   */
  public static OkHttpClient createNoCacheHttpClient() {
    CacheSetup.NetworkMonitor netListener = new CacheSetup.NetworkMonitor() {
      @Override
      public boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
      }
    };
    OkHttpClient.Builder builder = CacheSetup.with(new OkHttpClient.Builder())
        .build();
    File cacheFile = new File(instance.getCacheDir(), ".cache");
    Cache cache = new Cache(cacheFile, 10 * 1024 * 1024); //10Mb
    // These timeouts are in seconds, so 60 means one minute each.
    final long connectTimeout = 60;
    final long readTimeout = 60;
    builder
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .writeTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout,
            TimeUnit.SECONDS)
        .addInterceptor(new AppHttpInterceptor(instance.getApplicationContext()));
    return builder.build();
  }
}
