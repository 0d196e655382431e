/*
 * Loads and shows a Pangle full-screen video as an interstitial. requestAd builds a one-ad slot
 * with a 1080x1920 image size and the optional bid token. onFullScreenVideoAdLoad stores the ad
 * and reports the load, and showAd attaches this object as the interaction listener before showing
 * the ad in the current activity. Show, bar click and close events go to the mediation callbacks;
 * cache, completion and skip events are ignored.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

internal class PangleInterstitialAgent(
    private val codeId: String,
    private val bidToken: String?)
    : MediationAgent(), TTAdNative.FullScreenVideoAdListener,
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var fullScreenAd: TTFullScreenVideoAd? = null

    override fun disposeAd() {
        super.disposeAd()
        fullScreenAd = null
    }

    override val creativeIdentifier: String get() {
        return codeId
    }

    override val versionInfo: String get() {
        return TTAdSdk.getAdManager().sdkVersion
    }

    override val isAdCached: Boolean get() {
        // Reports cached only when the base class agrees and a loaded ad is held, so clearing the
        // field in disposeAd also clears this state.
        return super.isAdCached && fullScreenAd != null
    }

    override fun onError(code: Int, message: String?) {
        PangleErrorHandler.handleError(this, code, message)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        fullScreenAd = ad
        onAdLoaded()
    }

    override fun onFullScreenVideoCached() {
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onAdClose() {
        onAdClosed()
    }

    override fun onVideoComplete() {
    }

    override fun onSkippedVideo() {
    }

    override fun requestAd() {
        val activity = findActivity()
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1)
                .withBid(bidToken)
        // The current activity serves as the context for creating the ad loader.
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadFullScreenVideoAd(adSlot.build(), this)
    }

    override fun showAd() {
        // Requires a loaded ad; with none held, the !! throws NullPointerException.
        val fullScreenAd = fullScreenAd!!
        fullScreenAd.setFullScreenVideoAdInteractionListener(this)
        val activity = findActivity()
        fullScreenAd.showFullScreenVideoAd(activity)
    }
}
