/*
 * Loads and shows a Mintegral rewarded video from a bidding token, following the same handler flow
 * as the interstitial video agent. onRequestMainThread creates, configures and stores the handler
 * before loading the token. Load results come from onVideoLoadSuccess and onVideoLoadFail. On
 * close, the reward is granted only when RewardInfo says the view was complete.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class BidRewardVideoAgent(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), RewardVideoListener {

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener keeps a disposed agent from receiving further callbacks.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override val creativeIdentifier get() = rewardVideoHandler?.requestId

    override val versionInfo get() = "MAL_16.2.11"

    /**
     * False once the handler is dropped, whatever the base class says.
     */
    override val isAdCached: Boolean
        get() = super.isAdCached && rewardVideoHandler != null

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        MBBidRewardVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId()).run {
            setRewardVideoListener(this@BidRewardVideoAgent)
            if (adSettings.mutedAdSounds) playVideoMute(1) // 1 - muted
            rewardVideoHandler = this
            loadFromBid(bidToken)
        }
    }

    override fun showAd() {
        // Shows only if the handler exists and its bid is ready; otherwise it reports "Ad not
        // ready".
        rewardVideoHandler.let {
            if (it?.isBidReady == true) it.showFromBid()
            else
                showFailed("Ad not ready")
        }
    }

    override val isShowWithoutNetwork get() = false

    /**
     * Loaded is reported only when the video itself loads.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Nothing to do
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String?) {
        val casError = error.toBiddingError()
        onAdFailedToLoad(casError.message, casError.code)
    }

    override fun onShowFail(ids: MBridgeIds?, error: String?) {
        // A null error text becomes "Internal".
        showFailed(error ?: "Internal")
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        // Completion is reported before closure and only for a complete view; a skipped video just
        // closes.
        if (info.isCompleteView) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }
}
