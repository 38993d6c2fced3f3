/*
 * Previews a live-wallpaper video and lets the user unlock it with coins and set it as the
 * wallpaper. onCreate reads subscription state and coin balance from the local database, then
 * starts VideoLoadTask to fill a temp cache file while a non-cancelable progress dialog is shown.
 * Non-subscribers get banner, native, interstitial and rewarded ads, and spend 30 coins per
 * unlock; coins come from a rewarded ad (30) or the "150monedas" in-app product (150).
 * SessionState holds the running balance, DatabaseHelper persists it, and the coin button is
 * refreshed from the monedas table. coinsDialog exists only after the billing connection succeeds,
 * and setting a wallpaper hands off to the system picker, with onResume finishing the activity on
 * return.
 */
package com.Ralmevia.animales;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.Ralmevia.MovieLiveWallpaperService;
import com.Ralmevia.animales.SplashActivity.SessionState;
import com.Wallpapers.America.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own PurchasesUpdatedListener, so every purchase started from the coins
 * dialog comes back through onPurchasesUpdated.
 */
public class Preview extends AppCompatActivity implements PurchasesUpdatedListener {

    AdView adView;
    ImageButton unlockButton, finishButton;
    ImageButton setWallpaperButton;
    Button coinsButton;
    /**
     * Created in onCreate only for non-subscribers, and replaced with a new loading instance each
     * time a shown ad closes, so the next button press gets a fresh ad.
     */
    private RewardedAd rewardedAd;
    int billingResponse;
    BillingClient billingClient;
    /**
     * premium is true when the suscripcion row's state is nonzero; wallpaperPending is raised just
     * before the live-wallpaper picker opens and is consumed by onResume.
     */
    boolean premium, wallpaperPending;
    LayoutInflater layoutInflater;
    /**
     * Created by loadCoinsOptions once billing connects; each reconnection rebuilds it with a new
     * inflated layout.
     */
    private AlertDialog coinsDialog;
    AlertDialog confirmDialog;
    /**
     * Inflated once in onCreate and used both as the progress dialog's content and as the host of
     * the default native ad slot (frameAd).
     */
    View progressView;
    AdLoader adLoader;
    /**
     * Only one native ad is kept: each new load destroys the previous one before taking its place,
     * and onDestroy destroys the last.
     */
    private UnifiedNativeAd nativeAd;
    InterstitialAd interstitialAd;
    AlertDialog progressDialog;
    LinearLayout controls;
    VideoView videoView;
    Intent wallpaperIntent;
    /**
     * Temporary .mp4 in the cache directory that VideoLoadTask receives; deleted in onDestroy.
     */
    File videoFile;
    /**
     * Lets anonymous listeners reach the activity, since inside them `this` is the listener.
     */
    Context context = this;
    DatabaseHelper dbHelper;
    /**
     * SKU list for the details query; filled in onCreate before setupBillingClient so the first
     * query includes "150monedas".
     */
    List<String> productIds =  new ArrayList<>();
    private VideoLoadTask videoTask;


    /**
     * Response code 0 is OK; any other code or a null list is ignored, so canceled or failed flows
     * credit nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Consumes the purchase so the one-time product can be bought again, then credits coins inside
     * the consume callback. Example: balance 20, a purchased "150monedas" consumes successfully,
     * SessionState becomes 170, the database row is updated, and the button shows the stored 170.
     * Acknowledgement is requested afterward when the purchase is not yet acknowledged; its result
     * is ignored.
     */
    private void handlePurchase(Purchase purchase) {

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = builder.build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String purchaseToken) {
                // Coins are credited only after a successful consume, so a failed consume leaves
                // the balance unchanged.
                if(billingResult.getResponseCode() == 0)
                {
                    // purchase state 1: purchased
                    if(purchase.getSku().equals("150monedas") && purchase.getPurchaseState() == 1)
                    {
                        SessionState.setCoins(SessionState.getCoins() + 150);
                    }

                    // The balance is written even when the SKU or state check fails, which simply
                    // stores the unchanged value; the button text is then read back from the
                    // stored row, so it always shows what the database holds.
                    dbHelper.updateCoins(SessionState.getCoins());
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor c = db.rawQuery("select cantidad from monedas where id_moneda = 0", null);
                    if(c.moveToFirst())
                    {
                        coinsButton.setText(c.getString(0));
                    }
                    if(!purchase.isAcknowledged())
                    {
                        AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        billingClient.acknowledgePurchase(consumeParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {

                            }
                        });
                    }
                }
            }
        };
        billingClient.consumeAsync(params,listener);
    }

    /**
     * Creates coinsDialog right away, but the coinsOption2 button only gets its click handler
     * after the SKU details query returns a matching item, so until then tapping it does nothing.
     * Each click dismisses the dialog and launches the billing flow with the captured SkuDetails;
     * the outcome arrives later in onPurchasesUpdated.
     */
    private void loadCoinsOptions()
    {
        View dialog = LayoutInflater.from(this).inflate(R.layout.option_coins, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);
        coinsDialog = builder.create();

        // Reached from onBillingSetupFinished after an OK result, so the client is normally ready;
        // if not, the dialog exists but has no purchase handler.
        if(billingClient.isReady())
        {
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(productIds);
            // "inapp" selects one-time products, matching the consume-based handling in
            // handlePurchase.
            paramsBuilder.setType("inapp");
            SkuDetailsParams params = paramsBuilder.build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                    {
                        for (SkuDetails detail : list
                             ) {
                            if(detail.getSku().equals("150monedas"))
                            {
                                Button coinsOption2Button = dialog.findViewById(R.id.coinsOption2);
                                coinsOption2Button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        coinsDialog.dismiss();
                                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                        builder.setSkuDetails(detail);
                                        BillingFlowParams params = builder.build();
                                        billingResponse = billingClient.launchBillingFlow(Preview.this, params).getResponseCode();
                                    }
                                });

                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Registers every asset view with the UnifiedNativeAdView so the ads SDK can attribute clicks
     * and impressions, then fills each one. Optional assets that are null are hidden: INVISIBLE
     * keeps their layout space, while the icon uses GONE and collapses its space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Headline and media are always filled, without a null check.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view has been assigned and filled, so the registered
        // views are the ones the SDK binds to.
        adView.setNativeAd(nativeAd);
    }

    /**
     * type selects both the ad unit and the container: 1 uses frameOptions (purchase dialog), 2
     * frameOptions4 (set-wallpaper dialog), 4 frameOptions3 (unlock dialog), 5 frameContinue
     * (congratulations). A null dialog or any other type, such as onCreate's (null, 0), fills
     * frameAd in progressView. All branches write the shared nativeAd field, so only the most
     * recently loaded ad is kept alive.
     */
    private void loadAd(final View dialog, int type)
    {
        // Any IllegalArgumentException thrown while building or starting a load is swallowed,
        // leaving that slot empty instead of crashing the caller.
        try{
        // Any other combination shows the ad in the progress view
        if (dialog == null || (type != 1 && type != 2 && type != 4 && type != 5)) {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000001");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    if (Preview.this.nativeAd != null) {
                        Preview.this.nativeAd.destroy();
                    }
                    Preview.this.nativeAd = nativeAd;
                    // Looked up in progressView rather than in the dialog argument, which is why
                    // this branch works with a null dialog.
                    FrameLayout frameAd = progressView.findViewById(R.id.frameAd);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    frameAd.removeAllViews();
                    frameAd.addView(adView);
                }

            });
            // Load failures are ignored, so a failed ad leaves its container empty.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {}
            };
            builder.withAdListener(adListener);
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
            
        } else if(dialog != null && type == 1){
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000002");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    if (Preview.this.nativeAd != null) {
                        Preview.this.nativeAd.destroy();
                    }
                    Preview.this.nativeAd = nativeAd;
                    FrameLayout frameAd = dialog.findViewById(R.id.frameOptions);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    frameAd.removeAllViews();
                    frameAd.addView(adView);
                }

            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {}
            };
            builder.withAdListener(adListener);
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }else if(dialog != null && type == 2)
        {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000003");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    if (Preview.this.nativeAd != null) {
                        Preview.this.nativeAd.destroy();
                    }
                    Preview.this.nativeAd = nativeAd;
                    FrameLayout frameAd = dialog.findViewById(R.id.frameOptions4);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    frameAd.removeAllViews();
                    frameAd.addView(adView);
                }

            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {}
            };
            builder.withAdListener(adListener);
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }else if(dialog != null && type == 4)
        {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000004");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                    if (Preview.this.nativeAd != null) {
                        Preview.this.nativeAd.destroy();
                    }
                    Preview.this.nativeAd = nativeAd;
                    FrameLayout frameAd = dialog.findViewById(R.id.frameOptions3);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    frameAd.removeAllViews();
                    frameAd.addView(adView);
                }

            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {}
            };
            builder.withAdListener(adListener);
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }else if(dialog != null && type == 5)
        {
            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000005");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    if (Preview.this.nativeAd != null) {
                        Preview.this.nativeAd.destroy();
                    }
                    Preview.this.nativeAd = nativeAd;
                    FrameLayout frameAd = dialog.findViewById(R.id.frameContinue);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    frameAd.removeAllViews();
                    frameAd.addView(adView);
                }

            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {}
            };
            builder.withAdListener(adListener);
            adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        }catch(IllegalArgumentException e)
        {

        }
    }

    /**
     * enablePendingPurchases is set before build because the billing library requires it. Once the
     * connection reports OK, loadCoinsOptions queries the product and builds coinsDialog; on
     * disconnect the same listener reconnects immediately, so every successful reconnection
     * rebuilds the dialog.
     */
    private void setupBillingClient()
    {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadCoinsOptions();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Passing `this` reuses the same anonymous listener, so the OK branch runs again
                // on each reconnection.
                billingClient.startConnection(this);
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts an asynchronous load and returns at once, so callers must check isLoaded before
     * showing; the load callbacks add no handling of their own.
     */
    public RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this, "ca-app-pub-0000000000000000/0000000006");
        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onRewardedAdFailedToLoad(loadAdError);
            }

            @Override
            public void onRewardedAdLoaded() {

            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), callback);
        return rewardedAd;
    }

    /**
     * Reached only when the balance is at least 30. Accepting deducts 30 (for example 45 becomes
     * 15), persists it, updates the button straight from SessionState, swaps the unlock button for
     * the set-wallpaper button, and records the unlock through updateWallpaperState(1). "Obtener"
     * opens the purchase dialog instead.
     */
    public void showUnlockDialog()
    {
        View dialog = LayoutInflater.from(this).inflate(R.layout.confirmation_dialog, null);

        loadAd(dialog,4);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);

        Button aceptar = dialog.findViewById(R.id.buttonAceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmDialog is assigned at the end of this method, before show, so it is set
                // by the time any button can be clicked.
                confirmDialog.dismiss();
                unlockButton.setVisibility(View.GONE);
                setWallpaperButton.setVisibility(View.VISIBLE);
                SessionState.setCoins(SessionState.getCoins() - 30);
                dbHelper.updateCoins(SessionState.getCoins());
                coinsButton.setText(SessionState.getCoins()+"");
                dbHelper.updateWallpaperState(1);
                showToast(getString(R.string.Desbloqueado));
            }
        });

        Button obtener = dialog.findViewById(R.id.buttonObtener);
        obtener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseDialog();
                confirmDialog.dismiss();
            }
        });

        Button cancelar = dialog.findViewById(R.id.buttonCancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Accepting clears the current wallpaper (an IOException is only logged) and opens the system
     * live-wallpaper picker preselected to MovieLiveWallpaperService. The dialog is not dismissed
     * here; the activity finishes in onResume when the picker returns.
     */
    public void showSetWallpaperDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.alert_setwallpaper, null);
        builder.setView(dialog);

        loadAd(dialog,2);

        final AlertDialog setWallpaperDialog = builder.create();

        Button setWallpaper = dialog.findViewById(R.id.buttonAceptarContinuar);
        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before startActivity so the onResume that follows the picker sees it; the
                // disabled button blocks a second launch until then.
                wallpaperPending = true;
                setWallpaperButton.setEnabled(false);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(Preview.this);
                try {
                    wallpaperManager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context, MovieLiveWallpaperService.class));
                startActivity(wallpaperIntent);
            }
        });
        Button cancel = dialog.findViewById(R.id.buttonCancelarEstablecer);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaperDialog.dismiss();
            }
        });
        setWallpaperDialog.show();
    }

    /**
     * Depends on coinsDialog having been created by loadCoinsOptions after billing connected.
     */
    public void showCoinsDialog()
    {
        coinsDialog.show();
    }

    /**
     * Shown after a rewarded ad grants coins, with its own native ad in frameContinue.
     */
    public void showCongratulationsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.congratulations, null);
        builder.setView(dialog);

        loadAd(dialog,5);

        final AlertDialog congratulationsDialog = builder.create();
        Button congrats = dialog.findViewById(R.id.buttonContinue);
        congrats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                congratulationsDialog.dismiss();
            }
        });
        congratulationsDialog.show();
    }

    /**
     * Offers two ways to get coins: the first button shows the rewarded ad, the second dismisses
     * this dialog and opens coinsDialog to buy coins.
     */
    public void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_compra, null);

        loadAd(dialog, 1);

        builder.setView(dialog);
        Button dialogButton = dialog.findViewById(R.id.button);
        final AlertDialog purchaseDialog = builder.create();
        dialogButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // The rewarded ad loads asynchronously, so a tap before loading finishes only
                // shows an error toast.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback callback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdClosed() {
                            super.onRewardedAdClosed();
                            // A fresh ad starts loading as soon as this one closes, and the dialog
                            // is dismissed whether or not a reward was earned.
                            rewardedAd = createRewardedAd();
                            purchaseDialog.dismiss();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Each reward adds 30 coins, exactly one unlock: a balance of 0
                            // becomes 30, which passes the unlock button's threshold. The button
                            // text is then re-read from the stored row.
                            SessionState.setCoins(SessionState.getCoins() + 30);
                            dbHelper.updateCoins(SessionState.getCoins());
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            Cursor c = db.rawQuery("select cantidad from monedas where id_moneda = 0", null);
                            if(c.moveToFirst())
                            {
                                coinsButton.setText(c.getString(0));
                            }
                            c.close();
                            showCongratulationsDialog();
                        }
                    };
                    rewardedAd.show(Preview.this, callback);
                } else {
                    showToast(getString(R.string.ErrorRecompensado));
                }
            }
        });
        Button pagar = dialog.findViewById(R.id.button2);
        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                showCoinsDialog();
            }
        });
        purchaseDialog.show();

    }

    /**
     * Only delegates to the superclass; no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Steps run in order: billing setup, view lookup, subscription and balance reads, ad setup,
     * progress dialog creation, video download, per-wallpaper unlock state, and button handlers.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_wallpaper);

        productIds.add("150monedas");
        setupBillingClient();

        unlockButton = findViewById(R.id.buttonUnlock);
        finishButton = findViewById(R.id.buttonFinish);
        setWallpaperButton = findViewById(R.id.botonpPoner);
        coinsButton = findViewById(R.id.purchaseCoins2);
        SessionState.setLoaded(false);
        wallpaperIntent = null;
        // Opens the database named "basededatos" at version 1; the tables read below are expected
        // in it.
        dbHelper = new DatabaseHelper(this, "basededatos",null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // State 0 in row id_sus 0 marks a non-subscriber, who gets ads and coin controls; any
        // other value is premium. With no row neither branch runs, premium stays false and the
        // buttons keep their layout visibility.
        Cursor c = db.rawQuery("select state from suscripcion where id_sus = 0", null);
        if(c.moveToFirst()) {
            if (c.getInt(0) == 0) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000007");
                interstitialAd.loadAd(new AdRequest.Builder().build());
                adView = findViewById(R.id.adView3);
                adView.loadAd(new AdRequest.Builder().build());
                // Each banner load failure immediately requests another ad, so retries continue
                // for as long as loads fail.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                });
                rewardedAd = createRewardedAd();
                premium = false;
                unlockButton.setVisibility(View.VISIBLE);
                setWallpaperButton.setVisibility(View.GONE);
                coinsButton.setVisibility(View.VISIBLE);
            } else {
                premium = true;
                unlockButton.setVisibility(View.GONE);
                setWallpaperButton.setVisibility(View.VISIBLE);
                coinsButton.setVisibility(View.GONE);
            }
        }

        db = dbHelper.getReadableDatabase();
        // Fills the coin button from the stored balance for both subscribers and non-subscribers.
        Cursor bc = db.rawQuery("select cantidad from monedas where id_moneda = 0", null);
        if(bc.moveToFirst())
        {
            coinsButton.setText(bc.getString(0));
        }
        bc.close();
        db.close();

        controls = findViewById(R.id.controles);
        videoView = findViewById(R.id.videoView2);
        layoutInflater = LayoutInflater.from(this);
        progressView = layoutInflater.inflate(R.layout.progress, null);

        // Only non-subscribers get a native ad inside the progress view.
        if(!premium) {
            loadAd(null, 0);
        }

        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(this);
        progressBuilder.setView(progressView);
        // Non-cancelable, so back presses cannot close it; the exit button is the way out, and it
        // also finishes the activity.
        progressBuilder.setCancelable(false);
        Button cancel = progressView.findViewById(R.id.salir);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                finish();
            }
        });
        progressDialog = progressBuilder.create();


        try {
            // createTempFile picks a unique name with the "video" prefix and ".mp4" suffix in the
            // cache directory; deleteOnExit covers the case where onDestroy never runs.
            videoFile = File.createTempFile("video", ".mp4",this.getCacheDir());
            videoFile.deleteOnExit();

            // The task receives the link held in SessionState, the target file, the progress
            // dialog and the video view.
            videoTask = new VideoLoadTask(SessionState.getLink(),videoFile, progressDialog, videoView);
            videoTask.execute(new Object());
            // AsyncTask.execute sets the status to RUNNING before it returns, so the progress
            // dialog is normally shown right after the task starts.
            if(videoTask.getStatus().equals(AsyncTask.Status.RUNNING))
            {
                progressDialog.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Per-wallpaper unlock state is keyed by the current link: state 1 shows the set-wallpaper
        // button, any other value shows the unlock button, and a missing row keeps the visibility
        // chosen above.
        if(!premium) {
            db = dbHelper.getReadableDatabase();
            Cursor cState = db.rawQuery("select state from wallpaper where link = ?",
                    new String[]{String.valueOf(SessionState.getLink())});
            if (cState.moveToFirst()) {
                if (cState.getInt(0) == 1) {
                    setWallpaperButton.setVisibility(View.VISIBLE);
                    unlockButton.setVisibility(View.GONE);
                } else {
                    setWallpaperButton.setVisibility(View.GONE);
                    unlockButton.setVisibility(View.VISIBLE);
                }
            }
            db.close();
        }

        // Restarting on completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        // 30 coins is the unlock price: a balance of 29 opens the purchase dialog instead of the
        // confirmation.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SessionState.getCoins() >= 30)
                {
                    showUnlockDialog();
                }else
                {
                    showPurchaseDialog();
                }
            }
        });

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSetWallpaperDialog();

            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        coinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseDialog();
            }
        });
    }


    /**
     * Releases everything the activity holds: it clears SessionState's current preview, destroys
     * the native ad and banner, dismisses the progress dialog so its window does not outlive the
     * activity, deletes the temp video file, and cancels a pending or running download with
     * interruption.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SessionState.setCurrentPreview(null);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        if(videoFile != null)
        {
            videoFile.delete();
            videoFile.deleteOnExit();
        }
        if (adView != null) {
            adView.destroy();
        }
        if(wallpaperIntent != null)
        {
            wallpaperIntent = null;
        }
        if(videoTask != null && (videoTask.getStatus().equals(AsyncTask.Status.RUNNING) || videoTask.getStatus().equals(AsyncTask.Status.PENDING)))
        {
            videoTask.cancel(true);
        }
    }

    /**
     * The video restarts on every resume. When returning from the live-wallpaper picker, an
     * interstitial is shown if one is loaded, the flag and button are reset, and the activity
     * finishes, so the preview does not stay open after the wallpaper is chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        videoView.start();
        if(wallpaperPending)
        {
            // The interstitial only exists for users without a subscription
            if(interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            wallpaperPending = false;
            setWallpaperButton.setEnabled(true);
            finish();
        }
    }
}
