package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.cleversolutions.ads.mediation.MediationAgent

internal class AdColonyInterstitialAgent(
    private val zoneId: String,
    private val isRewarded: Boolean,
    private val adMarkup: String?
) : MediationAgent(), AdColonyInterstitial.Listener {

    private var ad: AdColonyInterstitial? = null

    override val versionInfo: String get() = AdColony.getSDKVersion()

    override val isAdCached: Boolean get() = super.isAdCached && ad != null

    override fun requestAd() = AdColony.requestInterstitial(zoneId, adMarkup, isRewarded, this)

    override fun showAd() {
        val ad = ad
        if (ad == null) showFailed("Ad not ready") else ad.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        ad?.destroy()
        ad = null
    }

    override fun onRequestFilled(ad: AdColonyInterstitial) {
        this.ad = ad
        onAdLoaded()
    }

    override fun onRequestNotFilled() = onAdFailedToLoad("No fill", 3)

    override fun onOpened() = onAdShown()

    override fun onClicked() = onAdClicked()

    override fun onReward() = onAdCompleted()

    override fun onClosed() = onAdClosed()
}
