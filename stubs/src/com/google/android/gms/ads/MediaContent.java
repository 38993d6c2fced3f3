// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. The media of a native ad; the stand-in's ads have none.
package com.google.android.gms.ads;

public class MediaContent {
}
