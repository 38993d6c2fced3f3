// Stand-in for the store (com.android.billingclient.api): it takes no payment. Hears an acknowledged purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
