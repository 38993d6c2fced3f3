/*
 * Runs the app end to end under Robolectric, one test for each user job. A local HTTP server on
 * port 8000 serves files from stubs/content, so the catalogue's thumbnail and video URLs resolve.
 * Before each test the session is reset and AsyncTasks are set to run inline. The tests then tap
 * real views and dialogs, idling the main looper so posted work runs, and check screens, dialogs,
 * started intents, toasts and the database. The helpers start the app through SplashActivity the
 * way the launcher does and open a Preview from a list position.
 */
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Must equal the app's content server string, because catalogue links are built from it and
     * compared against this prefix.
     */
    private static final String SERVER = "http://localhost:8000/";
    private static HttpServer contentServer;

    /** The content server's placeholders (stubs/content), at the address of the app's setting. */
    @BeforeClass
    public static void serveContent() throws IOException {
        contentServer = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        contentServer.createContext("/", exchange -> {
            // The request path maps straight onto stubs/content, relative to the working
            // directory, so /playa1.mp4 serves stubs/content/playa1.mp4.
            File file = new File("stubs/content", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing or empty file gets a 404 with length -1, which means no body. Otherwise
            // the reply is a 200 with the exact length, so a 1000-byte file is sent with a
            // Content-Length of 1000.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Requests are handled on the server's own thread, so downloads made from app threads are
        // answered while a test waits or polls.
        contentServer.start();
    }

    @AfterClass
    public static void stopContent() {
        // A delay of 0 frees the port at once, which lets the unreachable-video test stop and
        // restart the server within one test.
        contentServer.stop(0);
    }

    @Before
    public void freshSession() {
        // SessionState is static, so the coins and the link are reset to start every test from the
        // same state.
        SessionState.setCoins(0);
        SessionState.setWallpaperLink(null);
        // Running AsyncTask work on the calling thread makes VideoLoadTask finish its download
        // during Preview's setup, so tests can check the outcome right after openPreview without
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as bitmaps posted from download threads
        // and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds, and idles the looper each
        // round so posted results land; on timeout the final assert fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog tap(View view) {
        view.performClick();
        idle();
        // Returns the latest dialog, which is the one the tap opened if it opened any; otherwise
        // it is an earlier dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog tap(Dialog dialog, int id) {
        return tap(dialog.findViewById(id));
    }

    private static int queryInt(String sql) {
        // Opens its own helper on the same database name and version the tests write with, so it
        // reads what the app stored; try-with-resources closes both the cursor and the helper.
        try (DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "basededatos", null, 1);
             Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null)) {
            // An empty result fails the test here instead of returning a default value.
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity startMain() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Replays SplashActivity's forwarding intent, so MainActivity starts with the same intent
        // the launcher path gives it.
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static View item(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recycler);
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    private static ActivityController<Preview> openPreview(MainActivity main, int position) {
        // The tap makes MainActivity start Preview; the recorded intent is then used to build a
        // Preview that is taken through create, start and resume.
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
        // A second MainActivity on the same database must not seed again; the counts below prove
        // that exactly one set of rows exists.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Three catalogue rows belong to Playas, which matches the three list items the browsing
        // test expects.
        assertEquals(3, queryInt("select count(*) from wallpaper where name_category = 'Playas'"));
        assertEquals(1, queryInt("select count(*) from suscripcion where state = 0"));
        assertEquals(1, queryInt("select count(*) from monedas where cantidad = 0"));
        // The coin button shows the stored count, which is 0 on a fresh database.
        assertEquals("0", text(activity, R.id.purchaseCoins1));
    }

    // Job 2: the Playas wallpapers, each thumbnail loaded from its img URL
    @Test
    public void browseShowsPlayasWithThumbnails() throws InterruptedException {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int position = 0; position < 3; position++) {
            ImageView thumbnail = item(main, position).findViewById(R.id.thumbnail);
            // Each thumbnail arrives from its own background thread, so every one is polled until
            // its drawable is set.
            waitFor(() -> thumbnail.getDrawable() != null);
        }
    }

    // Job 3: no connection
    @Test
    public void noConnectionDialogConnectsOrLeaves() {
        // A null active network makes MainActivity take its no-connection path as it starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // conectar opens the wireless settings and closes the dialog; salir still works through
        // the same dialog reference afterwards and finishes the activity.
        tap(dialog, R.id.conectar);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
        tap(dialog, R.id.salir);
        assertTrue(main.isFinishing());
    }

    // Job 4: the tapped wallpaper's video is downloaded behind the progress dialog, then loops
    @Test
    public void openingWallpaperDownloadsAndLoopsItsVideo() throws IOException {
        Preview preview = openPreview(startMain(), 1).get();
        // Opening position 1 leaves its link, SERVER plus playa1.mp4, in the session.
        assertEquals(SERVER + "playa1.mp4", SessionState.getLink());
        // Because AsyncTasks run inline, the download already finished during setup: the progress
        // dialog was shown and then dismissed.
        assertFalse(preview.progressDialog.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().contains(preview.progressDialog));
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoView2));
        assertEquals(preview.videoFile.getPath(), video.getVideoPath());
        // Matching the stub's length proves the whole file was copied, not only its first chunk.
        assertEquals(new File("stubs/content/playa1.mp4").length(), preview.videoFile.length());
        preview.videoView.pause();
        // Firing completion after a pause has to restart playback, which is how the preview loops.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void unreachableVideoStaysUnplayedAndExitLeaves() throws IOException {
        MainActivity main = startMain();
        // With the server stopped, the inline download fails during openPreview; serveContent
        // restarts the server for the tests that follow.
        contentServer.stop(0);
        Preview preview = openPreview(main, 0).get();
        serveContent();
        // A failed download keeps the progress dialog up and never gives the VideoView a path.
        assertTrue(preview.progressDialog.isShowing());
        assertNull(shadowOf(preview.videoView).getVideoPath());
        tap(preview.progressDialog, R.id.salir);
        assertTrue(preview.isFinishing());
    }

    // Job 5: which button a wallpaper shows, with and without a subscription
    @Test
    public void lockedStateAndSubscriptionChooseButtons() {
        MainActivity main = startMain();
        Preview locked = openPreview(main, 1).get();
        // Going by the expected buttons, position 1 is a locked wallpaper and position 0 a free
        // one.
        assertEquals(View.VISIBLE, locked.unlockButton.getVisibility());
        assertEquals(View.GONE, locked.setWallpaperButton.getVisibility());
        Preview free = openPreview(main, 0).get();
        assertEquals(View.GONE, free.unlockButton.getVisibility());
        assertEquals(View.VISIBLE, free.setWallpaperButton.getVisibility());

        // A subscription row with state 1 counts as subscribed, and it is read by the new
        // MainActivity started next.
        new DatabaseHelper(main, "basededatos", null, 1).getWritableDatabase().execSQL("update suscripcion set state = 1");
        main = startMain();
        // When subscribed, the list screen hides the coin button and the banner, and Preview hides
        // unlock and coins, loads no interstitial and leaves its native ad slot empty.
        assertEquals(View.GONE, main.findViewById(R.id.purchaseCoins1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        Preview subscribed = openPreview(main, 1).get();
        assertEquals(View.GONE, subscribed.unlockButton.getVisibility());
        assertEquals(View.GONE, subscribed.coinsButton.getVisibility());
        assertEquals(View.VISIBLE, subscribed.setWallpaperButton.getVisibility());
        assertNull(subscribed.interstitialAd);
        assertEquals(0, ((ViewGroup) subscribed.findViewById(R.id.adView3)).getChildCount());
    }

    // Jobs 6 and 7 (Preview): earn 30 coins with the rewarded ad, then unlock with them
    @Test
    public void unlockTakesThirtyCoinsEarnedWithRewardedAd() {
        Preview preview = openPreview(startMain(), 1).get();
        Dialog purchase = tap(preview.unlockButton);
        // With 0 coins, the unlock tap opens the purchase dialog, recognised by its button2.
        assertNotNull("fewer than 30 coins: the purchase dialog", purchase.findViewById(R.id.button2));
        // In the purchase dialog, button plays the rewarded ad and buttonContinue closes the
        // congratulations dialog, leaving the count at 30.
        tap(tap(purchase, R.id.button), R.id.buttonContinue);
        assertEquals("30", preview.coinsButton.getText().toString());

        // With 30 coins, the unlock tap opens a confirm dialog instead. Cancelling closes it
        // without any change, and buttonObtener leads back to the purchase dialog.
        Dialog confirm = tap(preview.unlockButton);
        tap(confirm, R.id.buttonCancelar);
        assertFalse(confirm.isShowing());
        assertNotNull(tap(tap(preview.unlockButton), R.id.buttonObtener).findViewById(R.id.button2));
        // Accepting spends exactly 30 of the 30 coins: a toast appears, 0 coins show on screen and
        // in the database, wallpaper 1 is stored with state 1 and the set button appears.
        tap(tap(preview.unlockButton), R.id.buttonAceptar);
        assertEquals("Desbloqueado", ShadowToast.getTextOfLatestToast());
        assertEquals("0", preview.coinsButton.getText().toString());
        assertEquals(0, queryInt("select cantidad from monedas"));
        assertEquals(1, queryInt("select state from wallpaper where id_wall = 1"));
        assertEquals(View.VISIBLE, preview.setWallpaperButton.getVisibility());
    }

    // Job 7 (MainActivity): +30 coins, congratulations; the next ad not loaded yet: ErrorRecompensado
    @Test
    public void rewardedAdGivesThirtyCoinsThenNeedsReload() {
        MainActivity main = startMain();
        Button coins = main.findViewById(R.id.purchaseCoins1);
        tap(coins).findViewById(R.id.button).performClick();
        // Kept so the test can later check that the failed second attempt neither closed this
        // dialog nor added coins.
        Dialog congratulations = ShadowDialog.getLatestDialog();
        coins.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertEquals(main.getString(R.string.ErrorRecompensado), ShadowToast.getTextOfLatestToast());

        assertTrue(congratulations.isShowing());
        assertNotNull(congratulations.findViewById(R.id.buttonContinue));
        // Still 30, not 60, because the failed second attempt credited nothing.
        assertEquals("30", coins.getText().toString());
        assertEquals(30, queryInt("select cantidad from monedas"));
    }

    // Job 8: the store takes no payment; a paid purchase is consumed and credited
    @Test
    public void buyingCoinsCreditsOnlyPaidPurchase() {
        MainActivity main = startMain();
        // coinsOption2 buys the 150-coin product; while that product is unpaid nothing is credited
        // and the count stays 0.
        tap(tap(tap(main.findViewById(R.id.purchaseCoins1)), R.id.button2), R.id.coinsOption2);
        assertEquals("0", text(main, R.id.purchaseCoins1));

        Preview preview = openPreview(main, 1).get();
        // Once 150monedas is marked paid, the same option in Preview's own coin dialog credits
        // 150, from 0 to 150.
        BillingClient.makePurchasePaid("150monedas");
        tap(tap(tap(preview.coinsButton), R.id.button2), R.id.coinsOption2);
        assertEquals("150", preview.coinsButton.getText().toString());
        assertEquals(150, queryInt("select cantidad from monedas"));
        // After crediting, the store holds no purchase, so it cannot be restored and counted again
        // at the next start.
        assertTrue(main.getBillingClient().queryPurchases("inapp").getPurchasesList().isEmpty());
    }

    // Job 9: purchases still held are restored at start
    @Test
    public void heldPurchaseIsRestoredAtStart() throws InterruptedException {
        // Because the purchase is paid before any activity exists, only the start-up restore can
        // find it, and that runs on a background thread; hence waitFor.
        BillingClient.makePurchasePaid("150monedas");
        MainActivity main = startMain();
        waitFor(() -> text(main, R.id.purchaseCoins1).equals("150"));
        assertEquals(150, queryInt("select cantidad from monedas"));

        // 150 - 30 = 120 shows that the second start neither restored the purchase again nor reset
        // the count.
        Preview preview = openPreview(startMain(), 1).get(); // the list screen again: its coins are not counted twice
        tap(tap(preview.unlockButton), R.id.buttonAceptar);
        assertEquals("120", preview.coinsButton.getText().toString());
    }

    // Job 10: set as live wallpaper, back from the chooser: the interstitial, and Preview closes
    @Test
    public void setWallpaperOpensChooserThenInterstitial() {
        MainActivity main = startMain();
        ActivityController<Preview> controller = openPreview(main, 0);
        Preview preview = controller.get();
        Dialog dialog = tap(preview.setWallpaperButton);
        // Cancelling only closes the confirm dialog.
        tap(dialog, R.id.buttonCancelarEstablecer);
        assertFalse(dialog.isShowing());

        tap(tap(preview.setWallpaperButton), R.id.buttonAceptarContinuar);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser intent names this app's MovieLiveWallpaperService as the live wallpaper to
        // preselect.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(preview, MovieLiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Pausing and resuming acts as the return from the chooser; Preview then shows the
        // interstitial, which appears here as an alert dialog, and finishes.
        controller.pause().resume();
        assertEquals("ca-app-pub-0000000000000000/0000000007",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(preview.isFinishing());
    }

    // Job 11: the live wallpaper loops the chosen link, pauses when hidden, releases its player with the surface
    @Test
    public void liveWallpaperLoopsChosenVideo() {
        openPreview(startMain(), 0);
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer that is made, so the engine's private
        // player can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source gets media info with a 2000 ms duration and no preparation delay, so
        // prepareAsync completes on the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        WallpaperService.Engine engine = Robolectric.setupService(MovieLiveWallpaperService.class).onCreateEngine();
        // The Preview opened at position 0 left its link in the session, so the engine builds a
        // player for playa0.mp4.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Idling completes preparation first, so the visibility change that follows starts a
        // player that is already prepared.
        idle();
        engine.onVisibilityChanged(true);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(engine.getDisplayContext(), Uri.parse(SERVER + "playa0.mp4")), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Destroying the surface releases the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    // Job 12: the toolbar's menu item picks an own video, which is set as the live wallpaper
    @Test
    public void ownVideoBecomesLiveWallpaper() {
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Triggers the toolbar's first menu item the way a tap would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The returned content URI becomes the session link unchanged, and the live wallpaper
        // chooser opens after it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video.toString(), SessionState.getLink());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());
    }

    // Job 13: banner, native ads in the dialog slots and the progress view
    @Test
    public void adsFillBannerAndNativeSlots() {
        MainActivity main = startMain();
        // One child in the banner container shows that the banner view was added.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        Dialog purchase = tap(main.findViewById(R.id.purchaseCoins1));
        // The headline text tells the purchase dialog's native slot apart from the one in
        // Preview's progress view.
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_3", ((TextView) purchase.findViewById(R.id.ad_headline)).getText().toString());
        Preview preview = openPreview(main, 1).get();
        assertEquals("ca-app-pub-0000000000000000/0000000001",
                ((TextView) preview.progressView.findViewById(R.id.ad_headline)).getText().toString());
    }
}
