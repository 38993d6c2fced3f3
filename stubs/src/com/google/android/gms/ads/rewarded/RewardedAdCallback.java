// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. Hears a rewarded ad being played.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
