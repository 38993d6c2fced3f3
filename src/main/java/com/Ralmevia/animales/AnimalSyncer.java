/*
 * Polls on a background thread every 100 ms until the activity's billing client exists and reports
 * ready, and gives up if the activity is destroyed or the thread is interrupted. It then queries
 * the in-app purchases the store still holds. The result goes to the activity's onPurchasesUpdated
 * on the UI thread.
 */
package com.Ralmevia.animales;

import com.Ralmevia.livewallpapersanimales.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/** Restores purchases: once the activity's billing client is ready, hands the ones the store still holds to the activity. */
public class AnimalSyncer extends Thread {
    private final MainActivity activity;

    public AnimalSyncer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BillingClient billingClient;
        // getBillingClient can return null until the activity has created the client, so the null
        // check comes before isReady in every round.
        while ((billingClient = activity.getBillingClient()) == null || !billingClient.isReady()) {
            if (activity.isDestroyed()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        Purchase.PurchasesResult held = billingClient.queryPurchases("inapp");
        activity.runOnUiThread(() -> activity.onPurchasesUpdated(held.getBillingResult(), held.getPurchasesList()));
    }
}
