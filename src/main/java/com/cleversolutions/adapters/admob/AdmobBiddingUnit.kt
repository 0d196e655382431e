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
    manager: Int, data: MediationInfo,
    private val adUnit: String,
    private val adRequest: AdRequest.Builder
) : BiddingUnit(manager, data, false) {

    private var floorPrice: Double = 0.0
    private var lastPrice: Double = -1.0
    private var priceStep: Double = 0.0

    init {
        AdmobBridge.registerUnit(this)
    }

    fun processPrice(map: String?): Boolean {
        val agent = agent
        if (agent == null) {
            Log.e("CAS", "Admob Bridge $adUnit Request processing but Agent are Null")
            return false
        }
        var end = -1.0
        var ceiling = -1.0
        if (map != null && (map.startsWith('{') || map.startsWith("\uFEFF{"))) {
            try {
                val json = JSONObject(map)
                end = json.optDouble("cpm", -1.0)
                ceiling = json.optDouble("next", -1.0)
            } catch (e: Throwable) {
                agent.warning("Parameter parse failed: $e")
            }
        }

        if (end < 0.0) {
            if (lastPrice < 0.0) {
                agent.log("No price, proceed to the next step.")
                return false
            }
            val step = (lastPrice - priceStep) * 2
            lastPrice -= step
            priceStep -= step
        } else {
            if (lastPrice < 0.0) {
                if (ceiling > 0.0) {
                    // Use secondary price to adjust primary price
                    priceStep = ceiling + (end - ceiling) * 0.5
                } else {
                    agent.log("The first price is set incorrectly.")
                    priceStep = end
                }
            } else if (end < lastPrice) {
                priceStep = if (ceiling > 0.0) {
                    // Use secondary price to adjust primary price
                    ceiling + (end - ceiling) * 0.5
                } else {
                    // Calculate next price
                    val step = lastPrice - end
                    if (step < end) {
                        end - step * 0.5
                    } else {
                        end * 0.5
                    }
                }
            } else {
                agent.warning("Error in pricing configuration after: $lastPrice")
                return false
            }
            lastPrice = end
        }
        if (lastPrice < floorPrice) {
            agent.log("Price is too low. Stop request", true)
            return true
        }
        return false
    }

    override fun bid(request: BidRequest) {
        floorPrice = request.floor
        lastPrice = -1.0
        priceStep = 0.0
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

    override fun initAgent(): MediationAgent {
        return agent!!
    }

    override fun onLoaded(agent: MediationAgent) {
        if (agent != this.agent) return
        setExpiredDelay()
        val error =
            if (lastPrice < 0.0) {
                agent.warning("Loaded with unknown price")
                priceStep = 500.0
                2
            } else {
                0
            }
        setPriceAccuracy(error)
        setBid(BidResponse(priceStep))
        super.onLoaded(agent)
    }

    override fun resetBid() {
        lastPrice = -1.0
        priceStep = 0.0
        super.resetBid()
    }

    override fun sendLossNotice(reason: Int, loseToCpm: Double) {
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
        listener.onBidResponse(JSONObject())
    }
}
