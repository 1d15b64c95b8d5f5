// Stand-in for the Play Billing library's PurchasesUpdatedListener (not served by any registry): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
