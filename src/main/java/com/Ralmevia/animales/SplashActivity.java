/*
 * Forwards the launch straight to MainActivity and finishes itself, so Back does not return here.
 * The nested SessionState keeps static, process-wide values that the screens and the wallpaper
 * service read and write: the coin count, the chosen link, two flags and the current Preview.
 */
package com.Ralmevia.animales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Ralmevia.livewallpapersanimales.MainActivity;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** What the screens share while the app runs. */
    public static class SessionState {
        private static int coins;
        /**
         * The link the wallpaper service plays; it is null until a wallpaper or an own video is
         * chosen, and it is gone once the process ends.
         */
        private static String link;
        private static boolean customWallpaper;
        private static boolean loaded;
        private static Preview currentPreview;

        public static int getCoins() {
            return coins;
        }

        public static void setCoins(int coins) {
            SessionState.coins = coins;
        }

        public static String getLink() {
            return link;
        }

        public static void setWallpaperLink(String link) {
            SessionState.link = link;
        }

        public static void setCustomWallpaper(boolean customWallpaper) {
            SessionState.customWallpaper = customWallpaper;
        }

        public static void setLoaded(boolean loaded) {
            SessionState.loaded = loaded;
        }

        public static void setCurrentPreview(Preview currentPreview) {
            SessionState.currentPreview = currentPreview;
        }
    }
}
