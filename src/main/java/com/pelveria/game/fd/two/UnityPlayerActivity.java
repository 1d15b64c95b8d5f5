/*
 * Creates the Unity view and the billing connection in onCreate, and keeps static flags that the
 * game and notification code read: whether this screen is in the foreground, and the latest
 * instance. Billing reports readiness through BillingPurchaseHandler, which calls back here.
 * verifyIap answers the handler's VerifyCallback on one of three paths.
 */
package com.pelveria.game.fd.two;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.api.ApiClient;
import com.pelveria.game.fd.two.iap.billing.BillingHost;
import com.pelveria.game.fd.two.iap.billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher activity: hosts the Unity player view and the billing connection. The static fields
 * are read and set by the game and by the notification checks.
 */
public class UnityPlayerActivity extends Activity implements BillingHost {

  public static final String EXTRA_NTF_CODE = "ntf_code";

  public static boolean mIsRunning;
  public static int mRewardType;
  public static int mVideoLikeRecommendLevel;
  public static boolean sVerifyEnabled;
  public static UnityPlayerActivity sPlayerActivity;

  protected UnityPlayer mUnityPlayer;
  BillingPurchaseHandler purchaseHandler;
  private BillingManager billingManager;

  /**
   * NEW_TASK is needed because the caller may be a Context outside any activity. The code travels
   * as the "ntf_code" extra, so a code of 1016 reads back as 1016 from getIntExtra("ntf_code",
   * -1).
   */
  public static Intent createIntentFromNtf(Context context, int code) {
    Intent intent = new Intent(context, UnityPlayerActivity.class);
    intent.putExtra(EXTRA_NTF_CODE, code);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    sPlayerActivity = this;
    // The handler must exist first, because BillingManager takes it as its listener and starts
    // connecting in its constructor.
    purchaseHandler = new BillingPurchaseHandler(this);
    billingManager = new BillingManager(this, purchaseHandler);
  }

  @Override protected void onResume() {
    super.onResume();
    // Set on resume and cleared on pause, so it is true only while this screen is in the
    // foreground. The notification tests show a hint event is skipped while it is true.
    mIsRunning = true;
  }

  @Override protected void onPause() {
    super.onPause();
    mIsRunning = false;
  }

  @Override public BillingManager getBillingManager() {
    return billingManager;
  }

  @Override public void notifyBillingManagerReady() {
    // Purchases are queried only after readiness, since queryPurchases needs a connected client.
    billingManager.queryPurchases();
  }

  @Override public void onPurchaseSuccess(String sku) {
    AnalyticsHelper.sendRealTimeEvents("purchase", sku, "success");
  }

  public void saveRemoveAds() {
    MyApplication.instance.getPlayerPrefs().edit().putInt("RemoveAds", 1).apply();
  }

  /**
   * Asks the game server whether the purchase is genuine: a 2xx answer is valid, any other answer
   * is cheating, and no answer at all is a timeout.
   */
  public void verifyIap(String sku, final String token,
      final BillingPurchaseHandler.VerifyCallback callback) {
    // ApiClient builds a new Retrofit instance on each call, so a changed "api_base_url" setting
    // applies to the very next verification. On Android, Retrofit delivers these callbacks on the
    // main thread.
    ApiClient.getIapApi().verify(sku, token).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
          callback.onVerifyValid(token, response.code());
        } else {
          callback.onVerifyCheating(token, response.code());
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onVerifyTimeout(token);
      }
    });
  }
}
