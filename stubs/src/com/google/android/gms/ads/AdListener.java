// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. A listener of ad events; as no request fails, none is heard here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
