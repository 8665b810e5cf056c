// Stand-in for the Google Play Billing Library: a billing client that talks to no store and
// answers unpaid. startConnection reports OK (posted) and the client is then ready; product
// queries answer with one SkuDetails per id; queryPurchases finds nothing; a billing flow ends
// with USER_CANCELED. Only a test can make it pay, through payForTests. Every listener is called
// in a message posted on the main looper, never inside the call that starts it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    /** Products a test has paid for, shared by all clients, set and cleared only by payForTests. */
    private static final Set<String> paidSkus = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Only tests call this. Pays for the product sku: from now on the billing flow for it ends with
     * OK and a PURCHASED purchase, and queryPurchases reports that purchase. The state is static, so
     * it may be set before any client is built. A null sku clears every payment.
     */
    public static void payForTests(String sku) {
        if (sku == null) {
            paidSkus.clear();
        } else {
            paidSkus.add(sku);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result;
        final List<SkuDetails> list;
        if (ready) {
            result = new BillingResult(BillingResponseCode.OK);
            list = new ArrayList<>();
            for (String sku : params.skus) {
                list.add(new SkuDetails(sku));
            }
        } else {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
            list = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            for (String sku : paidSkus) {
                list.add(purchaseOf(sku));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    /** Shows nothing. Returns OK when ready, and reports the end of the flow in a posted message. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases;
        if (sku != null && paidSkus.contains(sku)) {
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(purchaseOf(sku));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static Purchase purchaseOf(String sku) {
        return new Purchase(sku, "test-token-" + sku, Purchase.PurchaseState.PURCHASED);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {

        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {

        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
