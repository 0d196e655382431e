/*
 * Runs a price-stepping bid for one AdMob ad unit of banner, interstitial or rewarded type. bid
 * resets the price state and starts a fresh loader agent. While that load runs, AdmobBridge finds
 * this unit by type and passes each server parameter to processPrice, which walks lastPrice and
 * bidPrice down a ladder of line prices and can stop the request below the floor. onLoaded then
 * turns the bidPrice it reached into the bid. Each unit registers with the bridge when it is
 * built, so the newest unit of a type receives the price calls.
 */
package com.cleversolutions.adapters.admob

import android.util.Log
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest
import org.json.JSONObject

@Suppress("DEPRECATION")
internal class AdmobBiddingUnit(
    type: Int, data: MediationInfo,
    private val adUnit: String,
    private val adRequest: AdRequest.Builder
) : BiddingUnit(type, data, false) {

    /**
     * Taken from the current BidRequest; processPrice stops the request once lastPrice falls below
     * it.
     */
    private var floorPrice: Double = 0.0
    /**
     * The last line price seen in this bid; a negative value means no price yet, which both the
     * first-price branch and the no-price branch test.
     */
    private var lastPrice: Double = -1.0
    private var bidPrice: Double = 0.0

    init {
        AdmobBridge.registerUnit(this)
    }

    /**
     * Returns true to stop the request. Example with no next price: a first cpm of 10 gives
     * bidPrice 10 and lastPrice 10; a cpm of 8 then gives step 2, which is below 8, so bidPrice
     * becomes 7; a missing cpm then extrapolates a step of (8-7)*2=2, giving lastPrice 6 and
     * bidPrice 5.
     */
    fun processPrice(serverParameter: String?): Boolean {
        val agent = agent
        if (agent == null) {
            Log.e("CAS", "Admob Bridge $adUnit Request processing but Agent are Null")
            return false
        }
        var linePrice = -1.0
        var nextPrice = -1.0
        // Only text that starts with a brace, optionally after a byte order mark, is parsed;
        // anything else leaves both prices at -1.
        if (serverParameter != null && (serverParameter.startsWith('{') || serverParameter.startsWith("\uFEFF{"))) {
            try {
                val json = JSONObject(serverParameter)
                linePrice = json.optDouble("cpm", -1.0)
                nextPrice = json.optDouble("next", -1.0)
            } catch (e: Throwable) {
                agent.warning("Parameter parse failed: $e")
            }
        }

        if (linePrice < 0.0) {
            if (lastPrice < 0.0) {
                agent.log("No price, proceed to the next step.")
                return false
            }
            // With no new line price, the previous gap is doubled and both prices move down by
            // that amount.
            val step = (lastPrice - bidPrice) * 2
            lastPrice -= step
            bidPrice -= step
        } else {
            if (lastPrice < 0.0) {
                // For a first price with a next price, the bid sits midway between them, so a cpm
                // of 10 with a next of 6 gives 8.
                if (nextPrice > 0.0) {
                    // Use secondary price to adjust primary price
                    bidPrice = nextPrice + (linePrice - nextPrice) * 0.5
                } else {
                    agent.log("The first price is set incorrectly.")
                    bidPrice = linePrice
                }
            } else if (linePrice < lastPrice) {
                bidPrice = if (nextPrice > 0.0) {
                    // Use secondary price to adjust primary price
                    nextPrice + (linePrice - nextPrice) * 0.5
                } else {
                    // Calculate next price
                    val step = lastPrice - linePrice
                    // For a large drop, where the step reaches the line price (last 10, cpm 3,
                    // step 7), the bid is halved to 1.5 so it cannot go negative.
                    if (step < linePrice) {
                        linePrice - step * 0.5
                    } else {
                        linePrice * 0.5
                    }
                }
            } else {
                // A line price equal to or above the last one breaks the descending order, so the
                // request continues with the state unchanged.
                agent.warning("Error in pricing configuration after: $lastPrice")
                return false
            }
            lastPrice = linePrice
        }
        // Checked after every branch that did not return, so an extrapolated price can also trip
        // the floor.
        if (lastPrice < floorPrice) {
            agent.log("Price is too low. Stop request", true)
            return true
        }
        return false
    }

    override fun bid(request: BidRequest) {
        floorPrice = request.floor
        // Cleared on each bid so processPrice treats the first server parameter as the first
        // price.
        lastPrice = -1.0
        bidPrice = 0.0
        // Any other type throws NotImplementedError.
        val loader: MediationAgent = when (type) {
            1 -> AdMobBannerAgent(adUnit, adRequest, true)
            2 -> AdmobInterstitialAgent(adUnit, adRequest)
            4 -> AdmobRewardedAgent(adUnit, adRequest)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(loader)
        setSelfLoadListenerFor(loader)
        loader.beginRequest()
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && agent?.isAdCached == true

    /**
     * Returns the agent set up in bid and throws if it was cleared, which sendLossNotice does
     * after expiry.
     */
    override fun initAgent(): MediationAgent {
        return agent!!
    }

    override fun onLoaded(agent: MediationAgent) {
        // Loads from an agent that is no longer current are ignored.
        if (agent != this.agent) return
        setExpiredDelay()
        val accuracy =
            if (lastPrice < 0.0) {
                agent.warning("Loaded with unknown price")
                bidPrice = 500.0
                2
            } else {
                0
            }
        setPriceAccuracy(accuracy)
        setBid(BidResponse(bidPrice))
        super.onLoaded(agent)
    }

    override fun resetBid() {
        lastPrice = -1.0
        bidPrice = 0.0
        super.resetBid()
    }

    override fun sendLossNotice(reason: Int, loseToCpm: Double) {
        // Only an expired ad is acted on: its agent is disposed and dropped, and the bid is reset.
        // A loss on a live ad leaves it cached.
        if (isExpired()) {
            agent?.let {
                it.log("Ad has Expired")
                try {
                    it.disposeAd()
                } catch (ignored: Throwable) {
                }
                this@AdmobBiddingUnit.agent = null
            }
            resetBid()
        }
    }

    override fun sendWinNotice(spentCpm: Double, listener: BiddingResponseListener) {
        // A win is acknowledged with an empty JSON object, and no request is made.
        listener.onBidResponse(JSONObject())
    }
}
