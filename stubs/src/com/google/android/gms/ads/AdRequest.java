// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. A request for one ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
