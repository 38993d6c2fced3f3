// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. The error of a failed load.
package com.google.android.gms.ads;

public class LoadAdError {
}
