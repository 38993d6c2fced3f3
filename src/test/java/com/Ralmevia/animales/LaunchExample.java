/*
 * Starts the app through SplashActivity with native graphics and waits until every list thumbnail
 * has a drawable or about 5 seconds pass. It then prints the app name, the coin count and, for
 * each item, its thumbnail size and top-left colour. Last, it draws the whole window into a bitmap
 * and writes it as a PNG under target. thumbnailsLoaded is the polling condition; without the
 * content server running, the items print with no thumbnail.
 */
package com.Ralmevia.animales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ralmevia.livewallpapersanimales.MainActivity;
import com.Wallpapers.America.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/** The README's start: not a test. Launches the app as the host would and prints what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws InterruptedException, IOException {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.recycler)).getChildAt(0);
        for (int i = 0; i < 100 && !thumbnailsLoaded(items); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== " + main.getString(R.string.app_name) + " ===");
        System.out.println("coins: " + ((TextView) main.findViewById(R.id.purchaseCoins1)).getText());
        for (int i = 0; i < items.getChildCount(); i++) {
            ImageView thumbnail = items.getChildAt(i).findViewById(R.id.thumbnail);
            // A thumbnail whose download failed has no drawable; otherwise the drawable is read as
            // the BitmapDrawable that setImageBitmap creates.
            Bitmap image = thumbnail.getDrawable() == null ? null : ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // Masking with 0xFFFFFF drops the alpha byte, so an opaque red pixel 0xFFFF0000 prints
            // as #FF0000.
            System.out.println("wallpaper " + i + ": " + (image == null ? "no thumbnail (is the content server up?)"
                    : String.format("thumbnail %dx%d, colour #%06X", image.getWidth(), image.getHeight(),
                    image.getPixel(0, 0) & 0xFFFFFF)));
        }
        View screen = main.getWindow().getDecorView();
        // The decor view's laid-out size sets the picture's size; NATIVE graphics mode is what
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("main screen drawn into target/main-screen.png");
    }

    private static boolean thumbnailsLoaded(ViewGroup items) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((ImageView) items.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
