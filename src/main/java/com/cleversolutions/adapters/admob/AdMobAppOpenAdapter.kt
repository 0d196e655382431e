package com.cleversolutions.adapters.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.FullScreenContentCallback

class AdMobAppOpenAdapter(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : AppOpenAd.AppOpenAdLoadCallback(), AppOpenAdAdapter, AdStatusHandler {

    private var loadedAd: AppOpenAd? = null
    private var loadCallback: LoadAdCallback? = null

    private var creativeId: String? = null
    fun setCreativeId(value: String?) {
        creativeId = value
    }

    override val versionInfo: String
        get() = "21.1.0"

    override val creativeIdentifier: String?
        get() = creativeId

    override val identifier: String
        get() = "AdMob"

    override val priceAccuracy: Int
        get() = 2

    override val cpm: Double
        get() = 0.0

    override val network: String
        get() = "AdMob"

    override val adType: AdType
        get() = AdType.None

    override val status: String
        get() = ""

    override val error: String
        get() = ""

    override val isAdAvailable: Boolean
        get() = loadedAd != null

    override val isAdCached: Boolean
        get() = loadedAd != null

    override fun loadAd(
        context: Context,
        landscape: Boolean,
        callback: LoadAdCallback?
    ) {
        loadCallback = callback
        AppOpenAd.load(
            context, adUnitId,
            requestBuilder.build(),
            if (landscape) AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE else AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            this
        )
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        loadedAd = ad
        setCreativeId(ad.responseInfo.responseId)
        try {
            loadCallback?.onAdLoaded()
        } catch (ex: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", ex)
        }
        loadCallback = null
    }

    override fun onAdFailedToLoad(loadError: LoadAdError) {
        loadedAd = null
        try {
            loadCallback?.onAdFailedToLoad(AdError(loadError.code))
        } catch (ex: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", ex)
        }
        loadCallback = null
    }

    override fun show(
        activity: Activity,
        callback: AdCallback?,
        immersive: Boolean
    ) {
        val ad = loadedAd
        if (ad == null) {
            callback?.onShowFailed(AdError(1001).message)
            return
        }
        loadedAd = null
        callback?.let {
            ad.fullScreenContentCallback = AdMobFullScreenListener(callback, this)
        }
        if (immersive) ad.setImmersiveMode(immersive)
        ad.show(activity)
    }

    override fun toggleIgnoreMode() {}

    class AdMobFullScreenListener(
        private val callback: AdCallback,
        private val adapter: AdMobAppOpenAdapter
    ) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            callback.onClosed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
            callback.onShowFailed(adError.message)
        }

        override fun onAdShowedFullScreenContent() {
            callback.onShown(adapter)
        }
    }
}
