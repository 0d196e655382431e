/*
 * Loads AppLovin banner ads and hosts them in an AppLovinAdView built on demand. requestAd asks
 * the ad service for the next ad, either by zone or by size. adReceived creates the view on the
 * first ad, renders each ad into it and reports the load, while load failures go through
 * AppLovinErrorMapper. disposeAd and onDestroyMainThread tear the view down.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

class AppLovinBannerAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {

    override var view: AppLovinAdView? = null
    /**
     * Starts as the zone and becomes the ad ID number after each rendered ad.
     */
    override var creativeIdentifier: String = zone

    /**
     * loadedSizeIndex 0 gives BANNER and 1 gives LEADER; any other index throws, and adReceived
     * catches that and reports it as a load failure.
     */
    private val adSize: AppLovinAdSize
        get() = when (loadedSizeIndex) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adReceived(ad: AppLovinAd?) {
        if (ad == null) {
            onAdFailedToLoad("Ad lost view", 0)
        } else try {
            var adView = view
            // The view is built once, with the size current at the first ad, and is reused for
            // later ads until disposeAd clears it.
            if (adView == null) {
                adView = AppLovinAdView(sdk, adSize, context)
                adView.setAdClickListener(this)
                adView.layoutParams = createLayoutParams()
                view = adView
                adView.visibility = View.VISIBLE
                if (adView.visibility != View.VISIBLE) {
                    onAdFailedToLoad("Ad blocked by OS", 0, 360.0f)
                    return
                }
            }
            creativeIdentifier = ad.adIdNumber.toString()
            adView.renderAd(ad)
            onAdLoaded()
        } catch (ex: Throwable) {
            onAdFailedToLoad(ex.toString(), 0)
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportLoadError(this, errorCode)
    }

    override val versionInfo get() = AppLovinSdk.VERSION

    /**
     * Only AppLovinAdView targets are destroyed here; other targets are passed only to the
     * superclass.
     */
    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AppLovinAdView) {
            target.destroy()
        }
    }

    override fun pause() {
        view?.pause()
        super.pause()
    }

    override fun requestAd() {
        if (zone.isEmpty()) {
            // Load using a general zone
            sdk.adService.loadNextAd(adSize, this)
        } else {
            // Load using a zone
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun resume() {
        super.resume()
        view?.resume()
    }
}
