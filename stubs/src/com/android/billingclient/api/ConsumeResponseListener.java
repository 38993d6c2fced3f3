// Stand-in for the store (com.android.billingclient.api): it takes no payment. Hears a consumed purchase.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
