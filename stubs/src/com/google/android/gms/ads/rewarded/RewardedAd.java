// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. A rewarded ad, loaded after loadAd; show() plays it through once: the reward, then the close.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Both callbacks run before show returns, unlike the library, which calls them later as the ad
     * plays.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onUserEarnedReward(new RewardItem() { });
        callback.onRewardedAdClosed();
    }
}
