// Stand-in for the Play Billing library's BillingClient (not served by any registry): plain, only the members this app calls.
// It answers unpaid: nothing is owned until a test hands a purchase in via deliverPurchases.
// Like the service, it answers setup and consume later, on the main thread.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final List<Purchase> owned = new ArrayList<Purchase>();
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener l) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public synchronized Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(owned));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener l) {
        boolean removed = false;
        synchronized (this) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                Purchase p = it.next();
                String token = p.getPurchaseToken();
                if (token == null ? purchaseToken == null : token.equals(purchaseToken)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        final int code = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    /** Called only by tests: hands purchases in as if the user had paid, then notifies the listener. */
    public void deliverPurchases(Purchase... purchases) {
        List<Purchase> delivered = new ArrayList<Purchase>(Arrays.asList(purchases));
        synchronized (this) {
            owned.addAll(delivered);
        }
        if (listener != null) {
            listener.onPurchasesUpdated(BillingResponse.OK, delivered);
        }
    }
}
