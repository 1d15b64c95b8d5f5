package com.pelveria.game.fd.two.iap.billing;

/**
 * What the purchase handler needs from the screen that owns the billing connection.
 */
public interface BillingHost {
  BillingManager getBillingManager();

  void notifyBillingManagerReady();

  void onPurchaseSuccess(String sku);
}
