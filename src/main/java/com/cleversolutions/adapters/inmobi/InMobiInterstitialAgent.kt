/*
 * Drives an InMobi interstitial for the mediation layer. It loads either directly or, when a
 * bidding unit is attached, through the preload manager after preload has fetched a bid. The
 * bidding unit calls preload, which creates or reuses the interstitial. The listener sends fetch
 * results to the unit and sends load, display, dismiss, click and reward events to the base
 * callbacks. showAd shows the ad only when the SDK reports it ready; otherwise it reports a show
 * failure.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

internal class InMobiInterstitialAgent(
    private val placementId: Long,
    biddingUnit: InMobiBiddingUnit?
) : MediationAgent(), InMobiBiddingUnit.BiddingAgent {

    override var creativeIdentifier: String? = null
        private set

    private val listener = InMobiInterstitialAdListener(biddingUnit)

    private var interstitial: InMobiInterstitial? = null

    /**
     * Clearing the reference makes isAdCached false until a new interstitial is created.
     */
    override fun disposeAd() {
        super.disposeAd()
        interstitial = null
    }

    override val versionInfo: String get() = InMobiSdk.getVersion()

    /**
     * Always false, so this ad is not offered for display without a network connection.
     */
    override val isShowWithoutNetwork: Boolean get() {
        return false
    }

    override val isAdCached: Boolean get() {
        // Needs both the base cached state and a live interstitial; after disposeAd this is false.
        return super.isAdCached && interstitial != null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Reuses the instance from preload so the fetched bid is loaded; a new one is created only
        // if none exists.
        val interstitial = interstitial ?: createInterstitial(findActivity())
        if (listener.biddingUnit == null) {
            interstitial.load()
        } else {
            interstitial.preloadManager.load()
        }
    }

    override fun showAd() {
        interstitial?.let {
            // A null interstitial or one not yet ready both fall through to showFailed.
            if (it.isReady) {
                it.show()
                return
            }
        }
        showFailed("Ad not ready")
    }


    // region Factory methods

    fun createInterstitial(activity: Activity): InMobiInterstitial {
        // The shared listener is given to the constructor, so every interstitial reports to the
        // same bidding unit.
        val interstitial = InMobiInterstitial(activity, placementId, listener)
        this.interstitial = interstitial
        interstitial.setExtras(createCoppaExtras(this))
        return interstitial
    }

    /**
     * Uses the given context when it is an Activity and otherwise falls back to findActivity.
     */
    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        (interstitial ?: createInterstitial(context as? Activity ?: findActivity()))
            .preloadManager.preload()
    }

    // endregion


    // region Ad Callbacks Listeners

    private inner class InMobiInterstitialAdListener(
        val biddingUnit: InMobiBiddingUnit?
    ) : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
            // Ad loaded and ready to be shown
            creativeIdentifier = info.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            val error = status.toBiddingError()
            onAdFailedToLoad(error.message, error.code)
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
            onAdShown()
        }

        /**
         * The SDK gives no reason for the failure, so a fixed "Internal" message is reported.
         */
        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            showFailed("Internal")
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            onAdClosed()
        }

        override fun onAdClicked(ad: InMobiInterstitial, extras: Map<Any, Any>) {
            this@InMobiInterstitialAgent.onAdClicked()
        }

        /**
         * An unlocked reward is reported as completion of the ad.
         */
        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>) {
            onAdCompleted()
        }

        override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
            biddingUnit?.onAgentLoaded(this@InMobiInterstitialAgent, info)
        }

        override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            biddingUnit?.onAgentFailed(this@InMobiInterstitialAgent, status)
        }

    }

    // endregion

}
