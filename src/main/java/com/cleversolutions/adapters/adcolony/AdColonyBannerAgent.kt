package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdView
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class AdColonyBannerAgent(
    private val zoneId: String,
    private val adMarkup: String?
) : MediationBannerAgent(), AdColonyAdView.Listener {

    override var view: AdColonyAdView? = null

    override val versionInfo: String get() = AdColony.getSDKVersion()

    override fun requestAd() = AdColony.requestAdView(context, zoneId, adMarkup, this)

    override fun disposeAd() {
        super.disposeAd()
        view = null
    }

    override fun onRequestFilled(ad: AdColonyAdView) {
        ad.layoutParams = createLayoutParams()
        view = ad
        onAdLoaded()
    }

    override fun onRequestNotFilled() = onAdFailedToLoad("No fill", 3)

    override fun onClicked() = onAdClicked()
}
