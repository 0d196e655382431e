/*
 * Loads and shows AppLovin interstitials. requestAd loads by zone, or by the interstitial size
 * when the zone is empty. adReceived keeps the ad and reports the load. showAd builds a new
 * AppLovinInterstitialAd wired to this agent's click and display listeners, so display and hide
 * events arrive as shown and closed.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinInterstitialAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(),
    AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    /**
     * Cleared by disposeAd; while it is null, isAdCached is false and creativeIdentifier falls
     * back to the zone.
     */
    private var ad: AppLovinAd? = null

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }

    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        onAdLoaded()
    }

    override fun disposeAd() {
        super.disposeAd()
        ad = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportLoadError(this, errorCode)
    }

    override val creativeIdentifier: String
        get() = ad?.adIdNumber?.toString() ?: zone

    override val versionInfo get() = AppLovinSdk.VERSION

    override val isAdCached get() = super.isAdCached && ad != null

    override fun requestAd() {
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    /**
     * A fresh dialog is created on each call, and it renders whatever ad adReceived last stored.
     */
    override fun showAd() {
        val dialog = AppLovinInterstitialAd.create(sdk, context)
        dialog.setAdClickListener(this)
        dialog.setAdDisplayListener(this)
        dialog.showAndRender(ad)
    }
}
