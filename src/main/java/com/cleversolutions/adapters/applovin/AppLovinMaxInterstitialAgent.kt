/*
 * Creates a MaxInterstitialAd on each request, with loading callbacks handled by the base agent,
 * and keeps it for showing, cache checks and disposal.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.ads.MaxInterstitialAd

internal class AppLovinMaxInterstitialAgent(
    unit: AppLovinBiddingUnit
) : AppLovinMaxBaseAgent(unit) {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun disposeAd() {
        super.disposeAd()
        // The SDK object is destroyed before the reference is dropped, so a discarded interstitial
        // is released rather than just forgotten.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override val isAdCached: Boolean get() {
        return super.isAdCached && interstitialAd != null
    }

    override fun requestAd() {
        val newInterstitial = MaxInterstitialAd(
            unit.unitId, unit.sdk, findActivity()
        )
        newInterstitial.setListener(this)
        interstitialAd = newInterstitial
        // Retry settings are applied before loadAd, matching the other MAX agents.
        unit.configureRetries()
        newInterstitial.loadAd()
    }

    override fun showAd() {
        val interstitial = interstitialAd
        // The show proceeds only if a request created the interstitial and the SDK reports it
        // ready.
        if (interstitial != null && interstitial.isReady) {
            interstitial.showAd()
        } else {
            showFailed("Ad not ready")
        }
    }

}
