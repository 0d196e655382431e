/*
 * Loads and shows a Pangle reward video ad. It uses the same load, store and show sequence as the
 * interstitial agent, and the interaction listener is attached only at show time. Completion is
 * reported only when the SDK verifies the reward, and a playback video error is reported as a show
 * failure.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

internal class PangleRewardedAgent(
    private val codeId: String,
    private val bidToken: String?)
    : MediationAgent(), TTAdNative.RewardVideoAdListener,
        TTRewardVideoAd.RewardAdInteractionListener {

    private var rewardAd: TTRewardVideoAd? = null

    override val creativeIdentifier: String get() {
        return codeId
    }

    override val versionInfo: String get() {
        return TTAdSdk.getAdManager().sdkVersion
    }

    override fun onError(code: Int, message: String?) {
        PangleErrorHandler.handleError(this, code, message)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardAd = ad
        onAdLoaded()
    }

    override fun onRewardVideoCached() {
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, message: String?) {
        // An unverified reward produces no completion callback. The reward amount, name, code and
        // message are not used.
        if (rewardVerify) onAdCompleted()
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

    override fun onVideoError() {
        showFailed("Video error")
    }

    override fun onSkippedVideo() {
    }

    override fun requestAd() {
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .withBid(bidToken)
        // The current activity serves as the context for creating the ad loader.
        TTAdSdk.getAdManager().createAdNative(findActivity())
                .loadRewardVideoAd(adSlot.build(), this)
    }

    override fun showAd() {
        // Must follow a successful load; with no stored ad, the !! throws NullPointerException.
        val rewardAd = rewardAd!!
        rewardAd.setRewardAdInteractionListener(this)
        val activity = findActivity()
        rewardAd.showRewardVideoAd(activity)
    }
}
