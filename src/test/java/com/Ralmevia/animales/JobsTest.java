package com.Ralmevia.animales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.Ralmevia.MovieLiveWallpaperService;
import com.Ralmevia.animales.SplashActivity.SessionState;
import com.Ralmevia.livewallpapersanimales.MainActivity;
import com.Wallpapers.America.R;
import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String SERVER = "http://localhost:8000/";
    private static HttpServer contentServer;

    /** The content server's placeholders (stubs/content), at the address of the app's setting. */
    @BeforeClass
    public static void serveContent() throws IOException {
        contentServer = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        contentServer.createContext("/", exchange -> {
            File file = new File("stubs/content", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        contentServer.start();
    }

    @AfterClass
    public static void stopContent() {
        contentServer.stop(0);
    }

    @Before
    public void freshSession() {
        SessionState.setCoins(0);
        SessionState.setWallpaperLink(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog tap(View view) {
        view.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog tap(Dialog dialog, int id) {
        return tap(dialog.findViewById(id));
    }

    private static int queryInt(String sql) {
        Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication(), "basededatos", null, 1)
                .getReadableDatabase().rawQuery(sql, null);
        assertTrue(cursor.moveToFirst());
        return cursor.getInt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity startMain() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static View item(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recycler);
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    private static ActivityController<Preview> openPreview(MainActivity main, int position) {
        item(main, position).findViewById(R.id.thumbnail).performClick();
        return Robolectric.buildActivity(Preview.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    // Job 1 (and the start): the launcher opens MainActivity, which seeds the database once
    @Test
    public void firstStartSeedsDatabaseOnceAndShowsCoins() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, queryInt("select count(*) from wallpaper where name_category = 'Playas'"));
        assertEquals(1, queryInt("select count(*) from suscripcion where state = 0"));
        assertEquals(1, queryInt("select count(*) from monedas where cantidad = 0"));
        assertEquals("0", text(activity, R.id.purchaseCoins1));
    }
}
