// Stand-in for the store (com.android.billingclient.api): it takes no payment. A purchase flow ends
// USER_CANCELED with no purchase, unless a test's own call to makePurchasePaid has put a paid purchase
// of that product in the store, which then stays held until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final List<Purchase> held = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store holds a paid purchase of this product, as if its buyer had paid. */
    public static void makePurchasePaid(String sku) {
        held.add(new Purchase(sku, UUID.randomUUID().toString()));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Never fails or disconnects, unlike the library; isReady turns true at once, before the setup
     * callback runs.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every product asked for comes back, known or not, unlike the library, which lists only the
     * store's products.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> paid = new ArrayList<>();
        synchronized (held) {
            for (Purchase purchase : held) {
                if (purchase.getSku().equals(params.skuDetails.getSku())) {
                    paid.add(purchase);
                }
            }
        }
        main.post(() -> listener.onPurchasesUpdated(paid.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED)
                : new BillingResult(BillingResponseCode.OK), paid.isEmpty() ? null : paid));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The type is ignored here: every held purchase comes back, whatever its product.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(held));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = held.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(consumed
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (held) {
            for (Purchase purchase : held) {
                purchase.acknowledged |= purchase.getPurchaseToken().equals(params.getPurchaseToken());
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check here; the library throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
