// Stand-in for the ad network (com.google.android.gms.ads): every request is filled. A banner: once loaded it shows a plain "Anuncio" strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView banner = new TextView(getContext());
            banner.setText("Anuncio");
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.DKGRAY);
            removeAllViews();
            addView(banner);
        });
    }

    /**
     * Ignored here, unlike the library, which reports load events to the listener.
     */
    public void setAdListener(AdListener listener) {
    }

    public void destroy() {
        removeAllViews();
    }
}
