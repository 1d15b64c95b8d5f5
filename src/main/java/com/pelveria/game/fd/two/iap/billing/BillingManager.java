/*
 * Builds a BillingClient with itself as the purchase listener and starts connecting at once.
 * Purchase lists arrive from two places, the client's update callback and queryPurchases. Both
 * pass through onPurchasesUpdated before reaching the listener.
 */
package com.pelveria.game.fd.two.iap.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects to the billing service and hands its answers to a BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

  private final BillingClient billingClient;
  private final BillingUpdatesListener listener;

  public BillingManager(Context context, BillingUpdatesListener listener) {
    this.listener = listener;
    billingClient = BillingClient.newBuilder(context).setListener(this).build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override public void onBillingSetupFinished(int responseCode) {
        // Only an OK setup reports readiness. Other setup codes, and a later disconnect, never
        // reach the listener.
        if (responseCode == BillingClient.BillingResponse.OK) {
          BillingManager.this.listener.onBillingReady();
        }
      }

      @Override public void onBillingServiceDisconnected() {
      }
    });
  }

  /**
   * A failed or cancelled update reaches the listener as no purchases.
   */
  @Override public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    // The listener never sees the error code, so it must accept both null and an empty list.
    listener.onPurchasesUpdated(responseCode == BillingClient.BillingResponse.OK ? purchases : null);
  }

  /**
   * Hands the purchases the user owns to the listener, so that an unconsumed one is processed.
   */
  public void queryPurchases() {
    // This query is synchronous and needs a connected client, which is why the host waits for
    // onBillingReady.
    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
  }

  public void consume(String token) {
    billingClient.consumeAsync(token, new ConsumeResponseListener() {
      @Override public void onConsumeResponse(int responseCode, String purchaseToken) {
        // The listener receives the token echoed in the response, not the argument, together with
        // the response code.
        listener.onConsumeFinished(purchaseToken, responseCode);
      }
    });
  }

  public interface BillingUpdatesListener {
    void onBillingReady();

    void onConsumeFinished(String token, int result);

    void onPurchasesUpdated(List<Purchase> purchases);
  }
}
