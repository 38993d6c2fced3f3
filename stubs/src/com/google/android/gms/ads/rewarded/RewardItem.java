// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. The reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
