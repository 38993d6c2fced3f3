/*
 * Shows a one-column grid of wallpapers for a category, read from a local SQLite database. Tapping
 * an item opens a preview activity, but only when a network connection is available. The activity
 * also keeps a coin balance that grows through a consumable in-app purchase or a rewarded ad. That
 * balance is saved through DatabaseHelper, mirrored in SplashActivity.SessionState and shown on
 * the purchase button. A subscription row in the database decides whether ads load and whether the
 * coin button is visible. onCreate must run first, because it creates dbHelper, the billing client
 * and the ads that the later dialogs and listeners dereference with !!.
 */
package com.Ralmevia.livewallpapersanimales

import android.annotation.SuppressLint
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Ralmevia.MovieLiveWallpaperService
import com.Ralmevia.animales.AnimalSyncer
import com.Ralmevia.animales.DatabaseHelper
import com.Ralmevia.animales.Preview
import com.Ralmevia.animales.SplashActivity
import com.Ralmevia.animales.WallpaperItem
import com.Ralmevia.animales.adapter.WallpaperAdapter
import com.Wallpapers.America.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.ArrayList

/**
 * Implementing PurchasesUpdatedListener lets setupBillingClient register the activity itself, so
 * every billing result arrives in onPurchasesUpdated.
 */
class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {

    private lateinit var recyclerView: RecyclerView
    private var wallpaperAdapter: WallpaperAdapter? = null

    private var rewardedAd: RewardedAd? = null
    private var billingClient: BillingClient? = null

    private var purchaseDialog: AlertDialog? = null
    private var adView: AdView? = null
    private var nativeAd: UnifiedNativeAd? = null
    private var nativeAdLoader: AdLoader? = null
    private var dbHelper: DatabaseHelper? = null
    /**
     * This backing list is shared with WallpaperAdapter. loadWallpapers clears and refills it, and
     * openWallpaper indexes it by adapter position, so its order must match the adapter's order.
     */
    private val wallpapers: MutableList<WallpaperItem> = ArrayList()
    private var animalSyncer: AnimalSyncer? = null
    private var purchaseButton: Button? = null
    /**
     * Null until the subscription row is read. onCreate wires the coin button only when this is
     * exactly false, so a missing row leaves the button without a click handler.
     */
    private var isPremium: Boolean? = null
    /**
     * Set to the activity at construction. It serves as the Context for the billing client, the
     * adapter and the layout manager.
     */
    private val activityContext: Context = this
    /**
     * Holds the product ids queried in showCoinsDialog. onCreate adds "150monedas" before calling
     * setupBillingClient, so the list is filled before billing setup can finish.
     */
    private var skuList: MutableList<String> = ArrayList()
    
    /**
     * Returns true only when the active network has a Wi-Fi or cellular transport on API 23 and
     * later, so other transports count as offline. Older versions fall back to
     * NetworkInfo.isConnected. The context is dereferenced with !!, so it must not be null.
     */
    private fun isNetworkAvailable(context: Context?): Boolean {
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= 23) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            }
            return false
        }
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected ?: false
    }


    // Consume la compra y actualiza las monedas
    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient!!.consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                // Verificar si el consumo fue exitoso
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only this product in purchase state 1 adds coins, so a balance of 20 becomes
                    // 170. Other purchases are still consumed but leave the balance unchanged.
                    if (purchase.sku == "150monedas" && purchase.purchaseState == 1) {
                        SplashActivity.SessionState.setCoins(SplashActivity.SessionState.getCoins() + 150)
                    }
                    // The balance is written back even when unchanged. It is then re-read from row
                    // id_moneda = 0 of monedas, so the button shows the stored value rather than
                    // the in-memory one.
                    dbHelper!!.updateCoins(SplashActivity.SessionState.getCoins())
                    val cursor = dbHelper!!.readableDatabase.rawQuery(
                        "select cantidad from monedas where id_moneda = 0",
                        null
                    )
                    if (cursor.moveToFirst())
                        purchaseButton!!.text = cursor.getString(0)
                    // Consumption comes first. Acknowledgement is sent only for a purchase not yet
                    // acknowledged, using the token handed to the consume callback, and its result
                    // goes to the empty purchaseAcknowledgeListener.
                    if (!purchase.isAcknowledged) {
                        billingClient!!.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build(), purchaseAcknowledgeListener
                        )
                    }
                }
            }
        })
    }


    // Función para mostrar el diálogo de opciones de compra
    private fun showCoinsDialog() {
        // The dialog is built here but not shown; showPurchaseDialog shows it later.
        // purchaseDialog stays null until billing setup reports OK and this method runs.
        val alertBuilder = AlertDialog.Builder(this)
        val coinsView = LayoutInflater.from(this).inflate(R.layout.option_coins, null)
        alertBuilder.setView(coinsView)
        purchaseDialog = alertBuilder.create()

        // Product details arrive asynchronously. The coinsOption2 click handler is attached only
        // when the response contains "150monedas", so until then that button does nothing.
        if (billingClient!!.isReady) {
            billingClient!!.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp")
                    .build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                            for (skuDetails in list) {
                                if (skuDetails.sku == "150monedas") {
                                    val coinsOption2Button = coinsView.findViewById<Button>(R.id.coinsOption2)
                                    coinsOption2Button.setOnClickListener {
                                        // The dialog closes before the billing flow launches. The
                                        // purchase outcome comes back through onPurchasesUpdated,
                                        // not through this handler.
                                        purchaseDialog!!.dismiss()
                                        val billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                        val responseCode = billingClient!!.launchBillingFlow(this@MainActivity, billingFlowParams).responseCode
                                        this@MainActivity.onPurchaseLaunched(responseCode)
                                    }

                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * The body is empty, so the launch response code is not acted upon.
     */
    fun onPurchaseLaunched(responseCode: Int) {
    }

    /**
     * Every purchase in a successful update is consumed, so the product can be bought again.
     * Updates with another response code, or with a null list, are dropped.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                consumePurchase(purchase)
            }
        }
    }

    /**
     * The dialog cannot be cancelled. The user must either leave through Salir, which finishes the
     * activity, or open the wireless settings through Conectar.
     */
    private fun showNoConnectionDialog() {
        val alertBuilder = android.app.AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_personalizado, null)
        alertBuilder.setView(dialogView).setCancelable(false)

        // Crea el AlertDialog
        val alertDialog = alertBuilder.create()

        // Encuentra los botones en el diseño inflado
        val btnSalir = dialogView.findViewById<Button>(R.id.salir)
        val btnConectar = dialogView.findViewById<Button>(R.id.conectar)

        // Configura el botón Salir
        btnSalir.setOnClickListener { finish() }

        // Configura el botón Conectar (abre los ajustes de redes inalámbricas)
        btnConectar.setOnClickListener {
            // Opening settings only dismisses the dialog. Connectivity is not rechecked on return;
            // the next check happens when openWallpaper runs.
            val wifiSettingsIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            startActivity(wifiSettingsIntent)
            alertDialog.dismiss()
        }

        // Muestra el AlertDialog
        alertDialog.show()
    }

    /**
     * Relies on showCoinsDialog having created purchaseDialog, which happens only after billing
     * setup succeeds.
     */
    fun showPurchaseDialog() {
        purchaseDialog!!.show()
    }

    /**
     * Receives acknowledgement results without acting on them.
     */
    private val purchaseAcknowledgeListener = AcknowledgePurchaseResponseListener { }

    /**
     * Registers each asset view of the ad_unified layout with the UnifiedNativeAdView, then fills
     * it from the ad. A missing optional asset hides its view: INVISIBLE keeps the space, while
     * the icon uses GONE to collapse it. setNativeAd comes last, after all asset views are
     * registered.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).text = nativeAd.headline
        // Headline and media are set without a null check, while every other asset is checked
        // first.
        adView.mediaView.setMediaContent(nativeAd.mediaContent)
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView)
                .setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
    }

    /**
     * Loads one native ad into a container inside an already inflated dialog view. The slot picks
     * the container, listener and ad unit: 1 is frameOptions4, 2 is frameContinue and 3 is
     * frameOptions. Any other slot, or a null view, does nothing. Loading is asynchronous, so the
     * ad may appear after the dialog is already showing.
     */
    private fun loadAdForSlot(dialogView: View?, slot: Int) {
        val adLoader: AdLoader
        if (dialogView != null) {
            val adId: String

            // Seleccionamos la unidad de anuncios y el ID según el slot
            val listener: AdListener
            val id: Int

            when (slot) {
                1 -> {
                    id = R.id.frameOptions4
                    listener = SetWallpaperAdListener()
                    adId = "YOUR_NATIVE_AD_UNIT_ID_1"  // Anuncio 1
                }
                2 -> {
                    id = R.id.frameContinue
                    listener = CongratulationsAdListener()
                    adId = "YOUR_NATIVE_AD_UNIT_ID_2"  // Anuncio 2
                }
                3 -> {
                    id = R.id.frameOptions
                    listener = PurchaseOptionsAdListener()
                    adId = "YOUR_NATIVE_AD_UNIT_ID_3"  // Anuncio 3
                }
                else -> return  // Si no es un slot válido, salimos
            }

            try {
                adLoader = AdLoader.Builder(this, adId)
                    .forUnifiedNativeAd { nativeAdRef ->
                        // Destruye el anuncio nativo anterior para evitar fugas de memoria
                        if (nativeAd != null) {
                            nativeAd!!.destroy()
                        }
                        nativeAd = nativeAdRef
                        val adContainer = dialogView.findViewById<FrameLayout>(id)
                        val adView =
                            layoutInflater.inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                        this.populateNativeAdView(nativeAdRef, adView)
                        // Clearing the container first stops repeated loads into the same dialog
                        // from stacking ad views.
                        adContainer.removeAllViews()
                        adContainer.addView(adView)
                    }
                    .withAdListener(listener)
                    .build()
                // Keeps a reference to the most recent loader.
                nativeAdLoader = adLoader
                adLoader.loadAd(AdRequest.Builder().build())
            } catch (e: IllegalArgumentException) {
                return
            }
        }
    }

    /**
     * position must be a valid index into wallpapers; it comes from the adapter position of the
     * tapped item. The link is looked up by itself and stored in SessionState. If no row matches,
     * the earlier SessionState value is left as it was.
     */
    private fun openWallpaper(position: Int)
    {
        if (isNetworkAvailable(applicationContext))
        {
            val database = dbHelper!!.readableDatabase
            val links = database.rawQuery("select link from wallpaper where link = ?", arrayOf(wallpapers[position].link.toString()))
            if (links.moveToFirst())
                SplashActivity.SessionState.setWallpaperLink(links.getString(0))
            links.close()
            database.close()
            // Marks the selection as not custom, the opposite of what onActivityResult sets for a
            // video the user picked.
            SplashActivity.SessionState.setCustomWallpaper(false)
            startActivity(Intent(this, Preview::class.java))
        }
        else
            showNoConnectionDialog()
    }

    /**
     * The activity is registered as the purchases listener, and enablePendingPurchases must be
     * called before build. Once connected, showCoinsDialog prepares the coin dialog. On disconnect
     * the same listener restarts the connection, and each later successful setup runs
     * showCoinsDialog again, which recreates purchaseDialog.
     */
    private fun setupBillingClient()
    {
        val billingClientBuilder = BillingClient.newBuilder(activityContext)
        billingClientBuilder.enablePendingPurchases()
        billingClientBuilder.setListener(this)
        billingClient = billingClientBuilder.build()
        billingClient!!.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showCoinsDialog()
                }
            }
            override fun onBillingServiceDisconnected() {
                billingClient!!.startConnection(this)
            }
        })
    }

    /**
     * Replaces the list contents with the rows whose name_category equals the category, in cursor
     * order. A new adapter is built on each call rather than notifying the old one. A category
     * with no rows leaves an empty grid.
     */
    protected fun loadWallpapers(category: String)
    {
        wallpapers.clear()
        SplashActivity.SessionState.setCustomWallpaper(false)
        val database = dbHelper!!.readableDatabase
        val wallpaper = database.rawQuery("select id_wall, img, link from wallpaper where name_category = ?", arrayOf(category))
        if (wallpaper.moveToFirst())
        {
            do {
                wallpapers.add(WallpaperItem(wallpaper.getInt(0), wallpaper.getString(1), wallpaper.getString(2)))
            }
            while (wallpaper.moveToNext())
        }
        wallpaper.close()
        database.close()
        wallpaperAdapter = WallpaperAdapter(activityContext, wallpapers, getLayoutInflater())
        recyclerView.adapter = wallpaperAdapter!!
        wallpaperAdapter!!.setOnClickListener(View.OnClickListener{
            // The clicked view is taken to sit two levels below the item's root view.
            // getChildAdapterPosition on that root gives the index into wallpapers, so changing
            // the item layout's nesting breaks this lookup.
            val itemView = it.parent.parent as View
            val adapterPosition = recyclerView.getChildAdapterPosition(itemView)
            openWallpaper(adapterPosition)
        })
    }

    /**
     * One listener class exists per ad slot. Load failures are ignored, and the container stays
     * empty.
     */
    private class SetWallpaperAdListener: AdListener()
    {
        override fun onAdFailedToLoad(errorCode: Int) {
        }
    }

    private class CongratulationsAdListener: AdListener()
    {
        override fun onAdFailedToLoad(errorCode: Int) {
        }
    }

    private class PurchaseOptionsAdListener: AdListener()
    {
        override fun onAdFailedToLoad(errorCode: Int) {
        }
    }

    /**
     * These accessors expose the database helper, billing client and purchase button to other
     * classes. Each is null until onCreate assigns it.
     */
    fun getDbHelper(): DatabaseHelper? {
        return dbHelper
    }

    /**
     * Starts an asynchronous load and returns the ad at once. isLoaded stays false until loading
     * finishes, so callers must check it before calling show.
     */
    fun createRewardedAd(): RewardedAd {
        val rewardedAd = RewardedAd(this, "YOUR_REWARDED_AD_UNIT_ID")
        val adLoadCallback = RewardedLoadCallback()
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
        return rewardedAd
    }

    fun getBillingClient(): BillingClient? {
        return billingClient
    }

    fun getPurchaseButton(): Button? {
        return purchaseButton
    }

    /**
     * Both callbacks do nothing; readiness is read later through isLoaded.
     */
    private class RewardedLoadCallback() : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {}
        override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
            super.onRewardedAdFailedToLoad(loadAdError)
        }
    }

    /**
     * The slot 2 ad is requested before the dialog is created and fills frameContinue whenever it
     * arrives. The Continue button only dismisses the dialog.
     */
    fun showCongratulations() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.congratulations, null)
        dialogBuilder.setView(dialogView)
        loadAdForSlot(dialogView, 2)
        val congratulationsDialog = dialogBuilder.create()
        val btnContinue = dialogView.findViewById<Button>(R.id.buttonContinue)
        btnContinue.setOnClickListener(CongratsDismissListener(congratulationsDialog))
        congratulationsDialog.show()
    }

    class CongratsDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Offers two ways to get coins. button plays a rewarded ad. button2 closes this dialog and
     * shows the purchase dialog prepared by showCoinsDialog.
     */
    fun showPurchaseOptions() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_compra, null)
        loadAdForSlot(dialogView, 3)
        dialogBuilder.setView(dialogView)
        val compra = dialogBuilder.create()
        val recompensado = dialogView.findViewById<Button>(R.id.button)
        recompensado.setOnClickListener(RewardedAdClickListener(this, compra))
        val pago = dialogView.findViewById<Button>(R.id.button2)
        pago.setOnClickListener {
            compra.dismiss()
            showPurchaseDialog()
        }
        compra.show()
    }

    /**
     * Being nested in MainActivity, it can read the activity's private rewardedAd and dbHelper. If
     * the ad has not finished loading, only a toast appears and the dialog stays open.
     */
    class RewardedAdClickListener(private val mainActivity: MainActivity, private val compra: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (mainActivity.rewardedAd!!.isLoaded) {
                mainActivity.rewardedAd!!.show(mainActivity, RewardEarnedCallback())
            } else {
                Toast.makeText(mainActivity, mainActivity.getString(R.string.ErrorRecompensado), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Declared inner so it can use the enclosing listener's mainActivity and compra.
         */
        inner class RewardEarnedCallback : RewardedAdCallback() {
            /**
             * A rewarded ad can be shown only once, so a fresh one is created and loaded on close.
             * The purchase options dialog is then dismissed.
             */
            override fun onRewardedAdClosed() {
                super.onRewardedAdClosed()
                mainActivity.rewardedAd = mainActivity.createRewardedAd()
                compra.dismiss()
            }

            override fun onUserEarnedReward(rewardItem: RewardItem) {
                // Each reward adds 30 coins, so 150 becomes 180. The new balance is saved and
                // re-read from the database for the button label, then a congratulations dialog is
                // shown.
                SplashActivity.SessionState.setCoins(SplashActivity.SessionState.getCoins() + 30)
                mainActivity.dbHelper!!.updateCoins(SplashActivity.SessionState.getCoins())
                val data = mainActivity.dbHelper!!.readableDatabase.rawQuery("select cantidad from monedas where id_moneda = 0", null)
                if (data.moveToFirst()) {
                    mainActivity.purchaseButton!!.text = data.getString(0)
                }
                data.close()
                mainActivity.showCongratulations()
            }
        }
    }


    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The no-connection dialog does not stop setup; the rest of onCreate still runs behind it.
        if(!isNetworkAvailable(this.applicationContext))
            showNoConnectionDialog()

        // The product id must be in skuList before billing setup, because a successful connection
        // queries this list at once.
        skuList.add("150monedas")
        setupBillingClient()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        /********************COMPONENTES DE LA VISTA**************************/
        purchaseButton = findViewById(R.id.purchaseCoins1)

        dbHelper = DatabaseHelper(this, "basededatos", null, 1)

        var database = dbHelper!!.readableDatabase

        var links = database.rawQuery("select link from wallpaper where id_wall = 0", null)

        // A missing wallpaper row with id_wall 0 is treated as a fresh database, so wallpapers,
        // subscription and coins are seeded. Later starts find the row and skip the seeding.
        if (!links.moveToFirst()) {
            dbHelper!!.insertWallpapers()
            dbHelper!!.insertSubscription()
            dbHelper!!.insertCoins()
        }
        links.close()
        database.close()

        adView = findViewById(R.id.adView)
        database = dbHelper!!.getReadableDatabase()
        val insertStatement = database.rawQuery("select state from suscripcion where id_sus = 0", null)
        if (insertStatement.moveToFirst()) {
            // State 0 means no subscription, so the banner and rewarded ads load and the coin
            // button is shown. Any other value hides both. With no row, neither branch runs and
            // isPremium stays null.
            if (insertStatement.getInt(0) == 0) {
                val adRequest = AdRequest.Builder().build()
                adView!!.loadAd(adRequest)
                rewardedAd = createRewardedAd() // Aquí se inicializa el anuncio recompensado
                isPremium = false
                purchaseButton!!.visibility = View.VISIBLE
                adView!!.visibility = View.VISIBLE

            } else {
                isPremium = true
                adView!!.visibility = View.GONE
                purchaseButton!!.visibility = View.GONE
            }
        }

        database.close()

        recyclerView = findViewById(R.id.recycler)

        val gridLayoutManager = GridLayoutManager(activityContext, 1)

        recyclerView.layoutManager = gridLayoutManager

        // The grid opens on the "Playas" category.
        loadWallpapers("Playas")

        animalSyncer = AnimalSyncer(this)
        animalSyncer!!.start()

        database = dbHelper!!.readableDatabase

        // Loads the stored balance into SessionState, so later additions in consumePurchase and
        // onUserEarnedReward build on the database value.
        if (database.rawQuery("select cantidad from monedas where id_moneda = 0", null).also {
            links = it }.moveToFirst()) {
            purchaseButton!!.text = links!!.getString(0)
            SplashActivity.SessionState.setCoins(links!!.getInt(0))
        }
        links.close()

        database.close()

        // Premium users, and a missing subscription row, get no click handler on the coin button.
        if (isPremium == false) {
            purchaseButton!!.setOnClickListener{ showPurchaseOptions() }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // This menu item lets the user pick any video through ACTION_GET_CONTENT with request code
        // 1. The result arrives in onActivityResult.
        menu.add(R.string.video_propio).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1)
            true
        }
        return true
    }

    /**
     * The request code is not checked, so any OK result that carries data is handled as a picked
     * video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                // The picked URI string becomes the wallpaper link and the custom flag is set. The
                // system live wallpaper chooser then opens for MovieLiveWallpaperService.
                SplashActivity.SessionState.setWallpaperLink(data.data!!.toString())
                SplashActivity.SessionState.setCustomWallpaper(true)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)

                intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(
                                this,
                                MovieLiveWallpaperService::class.java
                        )
                )
                startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * Refreshes the coin label and subscription state each time the activity returns to the
     * foreground. Only the button's text and visibility change here; ad loading and the click
     * handler are set in onCreate alone.
     */
    override fun onResume() {
        super.onResume()
        var database: SQLiteDatabase
        var links: Cursor
        database = dbHelper!!.readableDatabase
        if ((database.rawQuery("select cantidad from monedas where id_moneda = 0", null).also {
            links = it }.moveToFirst())) {
            purchaseButton!!.text = links!!.getString(0)
        }
        links.close()
        if ((database.rawQuery("select state from suscripcion where id_sus = 0", null).also { links = it
        }.moveToFirst())) {
            if (links!!.getInt(0) == 0) {
                isPremium = false
                purchaseButton!!.visibility = View.VISIBLE
            } else {
                isPremium = true
                purchaseButton!!.visibility = View.GONE
            }
        }
        database.close()
    }
}
