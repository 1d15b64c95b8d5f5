// Stand-in for the Play Billing library's ConsumeResponseListener (not served by any registry): only the members this app calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
