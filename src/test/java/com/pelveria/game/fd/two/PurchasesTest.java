/*
 * Drives in-app purchases end to end: each test launches UnityPlayerActivity with Robolectric,
 * pulls the BillingClient out of its BillingManager by reflection, pushes purchases in with
 * deliverPurchases, then checks what reached Unity, the Analytics log, the player prefs and
 * whether the token is still owned. With UnityPlayerActivity.sVerifyEnabled set, a purchase is
 * first posted to a MockWebServer at /iap/verify, and the server's answer, or its silence, decides
 * grant or failure. Grants and consumes can land after the delivery returns, so checks wait on the
 * log or on ownership before asserting.
 */
package com.pelveria.game.fd.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelveria.game.fd.two.iap.billing.BillingManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Purchases as the billing stand-in hands them to the BillingManager the activity created. */
public class PurchasesTest extends AppTestBase {
  private UnityPlayerActivity activity;
  private BillingClient client;

  /**
   * The BillingManager keeps its client in a private field named billingClient, so renaming that
   * field makes every test fail here with NoSuchFieldException.
   */
  @Before public void launchGame() throws Exception {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    Field field = BillingManager.class.getDeclaredField("billingClient");
    field.setAccessible(true);
    // This is the very instance the manager registered its listener on, so purchases delivered
    // through it reach the app.
    client = (BillingClient) field.get(activity.getBillingManager());
  }

  /**
   * deliverPurchases adds the purchase to the client's owned list and calls the manager's listener
   * at once with a one-item list.
   */
  private void buy(String orderId, String sku, String token) {
    client.deliverPurchases(new Purchase(orderId, sku, token));
  }

  private static void awaitLog(String tag, String message) throws Exception {
    await(() -> log(tag).contains(message));
    // Asserting again after the wait makes a timeout fail with the whole tag log as its message.
    assertTrue(log(tag), log(tag).contains(message));
  }

  /**
   * A token stays owned until the app consumes it, so false here means the purchase was consumed.
   */
  private boolean owned(String token) {
    for (Purchase p : client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
      if (p.getPurchaseToken().equals(token)) {
        return true;
      }
    }
    return false;
  }

  @Test public void withoutVerificationPurchaseIsConsumedAndGranted() throws Exception {
    buy("GPA.1", "coins_500", "t1");
    awaitLog("Unity", "PaymentController(Clone).PaymentSuccess(coins_500)");
    assertTrue(!owned("t1"));
    assertTrue(log("Analytics").contains("realtime purchase/coins_500/success"));

    buy("GPA.2", "no_ads_unlimited_lives", "t2");
    awaitLog("Unity", "PaymentSuccess(no_ads_unlimited_lives)");
    // Buying no_ads_unlimited_lives stores RemoveAds = 1 in the player prefs.
    assertEquals(1, app.getPlayerPrefs().getInt("RemoveAds", 0));
  }

  @Test public void verifiedPurchaseFollowsTheServersAnswer() throws Exception {
    // A server shut down before any request makes the verify call fail, which on this first
    // purchase still grants the coins.
    MockWebServer down = server();
    down.shutdown();
    UnityPlayerActivity.sVerifyEnabled = true;
    buy("GPA.0", "coins_100", "t0");
    awaitLog("Unity", "PaymentSuccess(coins_100)");
    awaitLog("Analytics", "verification/timeout_as_succ/coins_100@t0@GPA.0");

    // As used here, the first verification gets 200 and the second 403.
    MockWebServer server = server(200, 403);
    buy("GPA.1", "coins_500", "t1");
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("/iap/verify", request.getPath());
    // The form body carries only sku and token; the order id is not sent.
    assertEquals("sku=coins_500&token=t1", request.getBody().readUtf8());
    awaitLog("Unity", "PaymentSuccess(coins_500)");
    assertTrue(!owned("t1"));

    buy("GPA.2", "coins_900", "t2");
    awaitLog("Unity", "PaymentFailure()");
    // A rejected purchase is still consumed, which may happen after PaymentFailure is logged.
    await(() -> !owned("t2"));
    assertTrue(!owned("t2"));

    server.shutdown();
    buy("GPA.3", "coins_300", "t3");
    // An outage after the server has once answered is logged as timeout_as_fail, and the coins are
    // not granted.
    awaitLog("Analytics", "verification/timeout_as_fail/coins_300@t3@GPA.3");
    await(() -> !owned("t3"));
    assertTrue(!owned("t3"));
    assertTrue(!log("Unity").contains("PaymentSuccess(coins_300)"));
  }

  @Test public void removeAdsTokenIsVerifiedOnce() throws Exception {
    MockWebServer server = server(200);
    // Seeds the consumed-token set so that the token old counts as already handled.
    app.getPlayerPrefs().edit()
        .putStringSet("iap_consumed_tokens", new HashSet<>(Collections.singleton("old"))).commit();
    UnityPlayerActivity.sVerifyEnabled = true;
    buy("GPA.0", "no_ads_unlimited_lives", "old");
    buy("GPA.1", "no_ads_unlimited_lives", "t1");
    awaitLog("Unity", "PaymentSuccess(no_ads_unlimited_lives)");
    assertEquals(1, app.getPlayerPrefs().getInt("RemoveAds", 0));
    buy("GPA.1", "no_ads_unlimited_lives", "t1");
    // Gives a wrongly repeated verify request time to arrive before the count is read.
    Thread.sleep(200);
    assertEquals(1, server.getRequestCount());
    assertEquals("sku=no_ads_unlimited_lives&token=t1", server.takeRequest().getBody().readUtf8());
    server.shutdown();
  }

  @Test public void startQueriesOwnedPurchasesAndEmptyUpdateFailsOnlyDuringQuery() {
    // Launching alone sends nothing to Unity.
    assertEquals("", log("Unity"));
    // An empty purchase update outside a query sends nothing either.
    client.deliverPurchases();
    assertEquals("", log("Unity"));
    activity.purchaseHandler.beginQuery();
    // Once a query has begun and billing is ready, finding nothing owned gives exactly one
    // PaymentFailure.
    activity.notifyBillingManagerReady();
    assertEquals("PaymentController(Clone).PaymentFailure()\n", log("Unity"));
  }

  @Test public void failedConsumeIsAPaymentFailure() {
    // The client answers ITEM_NOT_OWNED on the main looper; idle(0) runs that callback so the
    // failure can be seen.
    activity.getBillingManager().consume("not-owned");
    idle(0);
    assertEquals("PaymentController(Clone).PaymentFailure()\n", log("Unity"));
  }
}
