/*
 * Loads and shows one AdMob interstitial for a mediation agent. requestAd moves the work to the
 * main thread, where onRequestMainThread loads the ad and handleResponse decides whether the
 * result counts. Only an accepted ad is kept, and both isAdCached and showAd depend on that stored
 * ad. disposeAd detaches the shared callback and drops the ad.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdmobInterstitialAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationAgent() {

    private val callback = AdmobFullScreenCallback(this)
    private var interstitialAd: InterstitialAd? = null

    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

    override val creativeIdentifier: String?
        get() = interstitialAd?.responseInfo?.responseId

    override val versionInfo: String get() = "21.1.0"

    override val isAdCached: Boolean
        get() = super.isAdCached && interstitialAd != null

    override fun onRequestMainThread() {
        InterstitialAd.load(contextService.context, adUnit, request.build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // A response the handler rejects is not stored, but it is still shown, and any
                    // throwable is swallowed.
                    if (handleResponse(ad.responseInfo)) {
                        setInterstitialAd(ad)
                    } else {
                        try {
                            ad.show(findActivity())
                        } catch (ignored: Throwable) {
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleLoadError(error)
                }
            })
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Requires an accepted ad; throws if called before a load is accepted or after disposeAd.
        val ad = interstitialAd!!
        // Attached just before showing and cleared again in disposeAd.
        ad.fullScreenContentCallback = callback
        ad.show(findActivity())
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
    }
}
