/*
 * Runs a bid for an InMobi placement by creating a banner or interstitial agent and asking it to
 * preload. The fetch result comes back through onAgentLoaded or onAgentFailed. Results from any
 * agent other than the current one are dropped, and postBidResult handles the rest on
 * CASHandler.post. A success records the demand source, bid price and expiry delay before calling
 * onRequestSuccess. initAgent returns the agent created in bid, so bid must run first.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

internal class InMobiBiddingUnit(type: Int, data: MediationInfo, private val placementId: Long) :
    BiddingUnit(type, data, false) {


    internal interface BiddingAgent {
        fun preload(context: Context, bidding: InMobiBiddingUnit)
    }

    /**
     * Starts as "InMobi" and is overwritten on each successful bid with the adSourceName from the
     * bid info, or "InMobi" if that field is absent.
     */
    override var demandSource = "InMobi"


    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // The win notice is answered at once with an empty JSON object; no InMobi call is made.
        listener.onBidResponse(JSONObject())
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // A loss notice acts only after the bid has expired: it drops the agent and resets the
        // bid. An unexpired bid keeps its agent.
        if (isExpired()) {
            agent?.log("Ad has Expired")
            agent = null
            resetBid()
        }
    }

    /**
     * Type 1 creates a banner agent; any other type creates an interstitial agent. Both receive
     * this unit for fetch callbacks.
     */
    override fun bid(request: BidRequest) {
        // Type 1 is the banner format
        initAgentOnBidRequest(
            if (type == 1) InMobiBannerAgent(placementId, this)
            else InMobiInterstitialAgent(placementId, this)
        )
        val context = request.context
        CASHandler.main {
            // A failed cast or preload is reported as bidding error code 0 carrying the exception
            // text.
            try {
                (agent as InMobiBiddingUnit.BiddingAgent).preload(context, this)
            } catch (ex: Throwable) {
                CASHandler.post {
                    onBidRequestFailed(BiddingError(0, ex.toString(), null))
                }
            }
        }
    }

    /**
     * Throws if bid never ran or if an expired loss notice has cleared the agent.
     */
    override fun initAgent(): MediationAgent = agent!!


    // region Ad Callbacks Listeners

    fun onAgentLoaded(agent: MediationAgent, info: AdMetaInfo) {
        // Callbacks from an agent replaced by a newer bid are discarded.
        if (agent != this.agent) return
        postBidResult(
            info,
            InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR)
        )
    }

    fun onAgentFailed(agent: MediationAgent, status: InMobiAdRequestStatus) {
        if (agent != this.agent) return
        postBidResult(null, status)
    }

    private fun postBidResult(info: AdMetaInfo?, status: InMobiAdRequestStatus) {
        CASHandler.post {
            if (info != null) {
                demandSource = info.bidInfo.optString("adSourceName", "InMobi")
                setBid(BidResponse(info.bid))
                setExpiredDelay()
                onRequestSuccess()
            } else {
                onBidRequestFailed(status.toBiddingError())
            }
        }
    }

    // endregion
}
