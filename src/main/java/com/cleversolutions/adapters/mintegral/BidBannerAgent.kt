/*
 * Loads a Mintegral banner from a bidding token. requestAd hands off to requestMainThread, and
 * onRequestMainThread builds a hidden MBBannerView sized from the bid params, makes this agent its
 * listener and loads the token. SDK callbacks report load, failure and clicks. A failed load or a
 * dispose destroys and clears the view. Full-screen open and close pause and resume the refresh
 * timer.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class BidBannerAgent(
    private val bidParams: BannerBidRequestParams,
    private val bidToken: String
) : MediationBannerAgent(), BannerAdListener {

    override var view: MBBannerView? = null

    override fun disposeAd() {
        super.disposeAd()
        // destroyMainThread leads to onDestroyMainThread, which releases the view only if it is an
        // MBBannerView.
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? MBBannerView)?.release()
    }

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        val bannerView = MBBannerView(context).apply {
            // Size type 5 also takes the width and height from the bid params.
            visibility = View.GONE
            // Size type 5 uses the width and height given by the bid params
            init(
                BannerSize(5, bidParams.width, bidParams.height),
                bidParams.getmPlacementId(),
                bidParams.getmUnitId()
            )
            setBannerAdListener(this@BidBannerAgent)
            // The layout size comes from the agent's own size, not the bid params, so the two can
            // differ.
            layoutParams = ViewGroup.LayoutParams(
                size.widthPixels(context),
                size.heightPixels(context)
            )
        }
        // The view is stored before loading so callbacks and creativeIdentifier can reach it.
        view = bannerView
        bannerView.loadFromBid(bidToken)
    }

    override val creativeIdentifier: String?
        get() = view?.requestId

    override val versionInfo get() = "MAL_16.2.11"

    override fun onLoadFailed(ids: MBridgeIds?, error: String?) {
        // Clearing the view on failure also makes creativeIdentifier null.
        destroyMainThread(view)
        view = null
        val casError = error.toBiddingError()
        onAdFailedToLoad(casError.message, casError.code)
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    override fun showFullScreen(ids: MBridgeIds?) {
        // Refresh pauses while the banner's full-screen content is open and resumes in
        // closeFullScreen.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}
}
