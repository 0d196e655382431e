package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListener
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

/**
 * Gets a price and a bid token from Mintegral; the won ad loads from the token.
 */
internal class MintegralBiddingUnit(
    type: Int,
    data: MediationInfo,
    placementId: String,
    unitId: String,
    size: AdSize?
) : BiddingUnit(type, data, true), BidListener {

    private val params = if (type == 1) {
        val bannerSize = size ?: AdSize.BANNER
        BannerBidRequestParams(placementId, unitId, bannerSize.width, bannerSize.height)
    } else CommonBidRequestParams(placementId, unitId)

    private var bidToken = ""

    override fun bid(request: BidRequest) {
        BidManager(params).bid(this)
    }

    override fun onSuccessed(response: BidResponsed) {
        CASHandler.post {
            bidToken = response.bidToken
            setBid(BidResponse(response.price))
            setExpiredDelay()
            onRequestSuccess()
        }
    }

    override fun onFailed(error: String?) {
        onBidRequestFailed(error.toBiddingError())
    }

    override fun initAgent(): MediationAgent = when (type) {
        1 -> BidBannerAgent(params as BannerBidRequestParams, bidToken)
        2 -> BidInterstitialVideoAgent(params, bidToken)
        4 -> BidRewardVideoAgent(params, bidToken)
        else -> throw NotImplementedError()
    }
}
