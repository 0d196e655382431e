/*
 * Loads and shows a Mintegral interstitial video from a bidding token. requestAd leads to
 * onRequestMainThread, which creates the handler, attaches this agent as listener, mutes sound if
 * the ad settings ask for it, stores the handler and loads the token. The ad counts as loaded only
 * on onVideoLoadSuccess. showAd shows only when the handler reports its bid ready. disposeAd
 * detaches the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class BidInterstitialVideoAgent(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), InterstitialVideoListener {

    private var interstitialHandler: MBBidInterstitialVideoHandler? = null

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener stops later SDK callbacks from reaching this disposed agent.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }

    override val creativeIdentifier get() = interstitialHandler?.requestId

    override val versionInfo get() = "MAL_16.2.11"

    /**
     * After dispose this is false even if the base class still reports a cached ad.
     */
    override val isAdCached: Boolean
        get() = super.isAdCached && interstitialHandler != null

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        MBBidInterstitialVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId()).run {
            setInterstitialVideoListener(this@BidInterstitialVideoAgent)
            if (adSettings.mutedAdSounds)playVideoMute(1) // 1 - muted
            // Stored before loadFromBid so the load callbacks and showAd can find it.
            interstitialHandler = this
            loadFromBid(bidToken)
        }
    }

    override fun showAd() {
        interstitialHandler.let {
            // A null handler or a bid that is not ready reports "Ad not ready" instead of showing.
            if (it?.isBidReady == true) it.showFromBid()
            else
                showFailed("Ad not ready")
        }
    }

    override val isShowWithoutNetwork get() = false

    /**
     * The ad is reported loaded only when the video itself loads, in onVideoLoadSuccess.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) { // Nothing to do
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        // The SDK's text is sorted into a mediation code by toBiddingError.
        val casError = error.toBiddingError()
        onAdFailedToLoad(casError.message, casError.code)
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        showFailed(error)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    /**
     * This variant's close is not reported; onAdClose reports closure.
     */
    override fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }
}
