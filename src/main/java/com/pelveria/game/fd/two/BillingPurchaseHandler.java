/*
 * Turns billing-client purchase updates into grants or failures reported to the Unity object
 * "PaymentController(Clone)". onPurchasesUpdated sends the "no_ads_unlimited_lives" SKU to
 * verifyAndConsume and every other SKU to recordPurchase. verifyAndConsume grants directly and
 * never consumes. recordPurchase consumes after verification, and onConsumeFinished then grants by
 * looking the token up in skuByToken. When verification is on, sPlayerActivity.verifyIap decides
 * the outcome through a VerifyCallback, and verificationCheated carries a cheating verdict over to
 * later purchases. queryActive is set by beginQuery and cleared by any success or failure; it
 * decides whether an empty update counts as a failure.
 */
package com.pelveria.game.fd.two;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.iap.billing.BillingHost;
import com.pelveria.game.fd.two.iap.billing.BillingManager;
import com.pelveria.game.fd.two.util.AppEventsUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingPurchaseHandler implements BillingManager.BillingUpdatesListener {

  private BillingHost billingHost;
  /**
   * Token to SKU, filled only right before consume so onConsumeFinished can recover the SKU. It is
   * created lazily in recordPurchase, so it stays null until a purchase other than remove-ads
   * arrives.
   */
  private HashMap<String, String> skuByToken;
  /**
   * Tokens already sent for verification by recordPurchase in this instance. Entries are never
   * removed, so each token is verified at most once per handler.
   */
  private ArrayList<String> pendingTokens;
  /**
   * Remove-ads tokens already handled. The set is loaded once from player prefs and written back
   * on each add, so the dedup survives restarts.
   */
  private Set<String> consumedTokens;
  /**
   * True between beginQuery and the next success, failure or endQuery. It is read only to decide
   * whether an empty purchase list is a failure.
   */
  private boolean queryActive;
  /**
   * Set by a cheating verdict and cleared by a valid one. While it is set, a verification timeout
   * counts as a failure whatever the order id.
   */
  private boolean verificationCheated;

  public BillingPurchaseHandler(BillingHost billingHost) {
    this.billingHost = billingHost;
  }

  @Override public void onBillingReady() {
    billingHost.notifyBillingManagerReady();
  }

  /**
   * Result 0 counts as success, and the grant happens only when the token was mapped before
   * consume. A non-zero result, an unmapped token or a map never created each report
   * PaymentFailure.
   */
  @Override public void onConsumeFinished(String token, int result) {
    if (result == 0 && skuByToken != null) {
      final String sku = skuByToken.get(token);
      if (sku != null) {
        grantPurchase(sku);
        return;
      }
    }
    notifyPaymentFailure();
  }

  @Override public void onPurchasesUpdated(List<Purchase> purchases) {
    // An empty or null update is a failure only while a query is active; otherwise it is ignored.
    if (purchases == null || purchases.size() == 0) {
      if (queryActive) {
        notifyPaymentFailure();
      }
      return;
    }
    for (Purchase purchase : purchases) {
      final String sku = purchase.getSku();
      final String token = purchase.getPurchaseToken();
      final String orderId = purchase.getOrderId();
      if ("no_ads_unlimited_lives".equals(sku)) {
        verifyAndConsume(sku, token, orderId);
      } else {
        recordPurchase(sku, token, orderId);
      }
      // Sent for every purchase before verification finishes, so it does not mean the purchase was
      // granted.
      AnalyticsHelper.sendRealTimeEvents("pay", sku, orderId);
    }
  }

  private void verifyAndConsume(final String sku, final String token,
      final String orderId) {
    // With verification off the SKU is granted at once, without the token dedup below.
    if (!UnityPlayerActivity.sVerifyEnabled) {
      grantRemoveAdsIfNeeded(sku);
      return;
    }
    SharedPreferences sp = MyApplication.instance.getPlayerPrefs();
    if (consumedTokens == null) {
      // copy, the set returned by SharedPreferences must not be modified
      consumedTokens =
          new HashSet<>(sp.getStringSet("iap_consumed_tokens", new HashSet<>()));
    }
    // A token seen before, in this run or stored by an earlier one, is dropped with neither
    // success nor failure sent.
    if (consumedTokens.contains(token)) {
      return;
    }
    // The token is stored before verification starts. If this attempt later fails, a redelivery of
    // the same token is still dropped.
    consumedTokens.add(token);
    sp.edit().putStringSet("iap_consumed_tokens", consumedTokens).apply();
    AnalyticsHelper.sendRealTimeEvents("verification", "check",
        sku + "@" + token + "@" + orderId);
    UnityPlayerActivity.sPlayerActivity.verifyIap(sku, token, new VerifyCallback() {
      @Override public void onVerifyValid(String token, int code) {
        grantRemoveAdsIfNeeded(sku);
        AnalyticsHelper.sendRealTimeEvents("verification", "valid",
            sku + "@" + token + "@" + orderId + "@" + code);
        verificationCheated = false;
      }
      @Override public void onVerifyTimeout(String token) {
        // A timeout is a success only when no cheating verdict is pending and the order id is
        // empty or starts with "GPA". For example, orderId "GPA.1" with verificationCheated false
        // grants, while "x1" fails.
        if (!verificationCheated && (TextUtils.isEmpty(orderId)
            || orderId.startsWith("GPA"))) {
          grantRemoveAdsIfNeeded(sku);
          AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ",
              sku +"@" + token + "@" + orderId);
        } else {
          notifyPaymentFailure();
          AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail",
              sku + "@" + token + "@" + orderId);
        }
      }
      @Override public void onVerifyCheating(String token, int code) {
        notifyPaymentFailure();
        verificationCheated = true;
        AnalyticsHelper.sendRealTimeEvents("verification", "cheating",
            sku + "@" + token + "@" + orderId + "@" + code);
      }
    });
  }

  /**
   * Sets the remove-ads flag only for that SKU, but always grants.
   */
  private void grantRemoveAdsIfNeeded(String sku) {
    if ("no_ads_unlimited_lives".equals(sku)) {
      UnityPlayerActivity.sPlayerActivity.saveRemoveAds();
    }
    grantPurchase(sku);
  }

  /**
   * Without verification the token is mapped and consumed at once, and onConsumeFinished grants.
   * With verification, the mapping and the consume wait for the VerifyCallback.
   */
  public void recordPurchase(final String sku, String token,
      final String orderId) {
    if (skuByToken == null) {
      skuByToken = new HashMap<>();
    }
    if (!UnityPlayerActivity.sVerifyEnabled) {
      skuByToken.put(token, sku);
      billingHost.getBillingManager().consume(token);
    } else {
      if (pendingTokens == null) {
        pendingTokens = new ArrayList<>();
      } else if (pendingTokens.contains(token)) {
        return;
      }
      pendingTokens.add(token);
      AnalyticsHelper.sendRealTimeEvents("verification", "check",
          sku + "@" + token + "@" + orderId);
      UnityPlayerActivity.sPlayerActivity.verifyIap(sku, token, new VerifyCallback() {
        @Override public void onVerifyValid(String token, int code) {
          // The mapping is stored before consume so the consume result can find the SKU.
          skuByToken.put(token, sku);
          billingHost.getBillingManager().consume(token);
          AnalyticsHelper.sendRealTimeEvents("verification", "valid",
              sku + "@" + token + "@" + orderId + "@" + code);
          verificationCheated = false;
        }
        @Override public void onVerifyTimeout(String token) {
          if (!verificationCheated && (TextUtils.isEmpty(orderId)
              || orderId.startsWith("GPA"))) {
            skuByToken.put(token, sku);
            billingHost.getBillingManager().consume(token);
            AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ",
                sku +"@" + token + "@" + orderId);
          } else {
            // Consumed without a mapping, so onConsumeFinished reports a second failure instead of
            // granting.
            billingHost.getBillingManager().consume(token);
            notifyPaymentFailure();
            AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail",
                sku + "@" + token + "@" + orderId);
          }
        }
        @Override public void onVerifyCheating(String token, int code) {
          billingHost.getBillingManager().consume(token);
          notifyPaymentFailure();
          AnalyticsHelper.sendRealTimeEvents("verification", "cheating",
              sku + "@" + token + "@" + orderId + "@" + code);
          verificationCheated = true;
        }
      });
    }
  }

  /**
   * Call when a purchase flow starts, so that an empty update reports PaymentFailure.
   */
  public void beginQuery() {
    queryActive = true;
  }

  public void endQuery() {
    queryActive = false;
  }

  /**
   * The success message goes to Unity first, then the host callback runs, then the app event is
   * logged with "0" arguments.
   */
  private void grantPurchase(String sku) {
    notifyPaymentSuccess(sku);
    billingHost.onPurchaseSuccess(sku);
    AppEventsUtil.logEvent("fb_mobile_achievement_unlocked", "0", "0");
  }

  private void notifyPaymentSuccess(String sku) {
    AnalyticsHelper.sendRealTimeEvents("pay", sku,"consume");
    UnityPlayer
        .UnitySendMessage("PaymentController(Clone)", "PaymentSuccess", sku);
    endQuery();
  }

  public void notifyPaymentFailure() {
    UnityPlayer
        .UnitySendMessage("PaymentController(Clone)", "PaymentFailure", "");
    endQuery();
  }

  /**
   * Outcome of verifyIap for one token: valid and cheating carry a result code, timeout does not.
   */
  public interface VerifyCallback {
    void onVerifyValid(String token, int code);
    void onVerifyTimeout(String token);
    void onVerifyCheating(String token, int code);
  }
}
