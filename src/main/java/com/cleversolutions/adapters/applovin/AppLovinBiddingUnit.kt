/*
 * Runs AppLovin MAX as a bidder. bid creates a banner, interstitial or rewarded MAX agent by type
 * and starts its request. When the current agent loads, onLoaded reads the MaxAd through
 * MaxAdProvider, names the demand source, derives a price and posts it with setBid before passing
 * the load up. tryConnectingMediation collects MediationInfo entries that onLoaded matches to the
 * demand source. sendLossNotice drops the agent only once the bid has expired.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale

class AppLovinBiddingUnit(
    type: Int, data: MediationInfo,
    val unitId: String,
    private val adapter: AppLovinAdapter
) : BiddingUnit(type, data, false) {

    override var demandSource = "AppLovin"
    /**
     * Filled only by tryConnectingMediation for mediation "max"; onLoaded takes the first entry
     * whose net equals demandSource.
     */
    private val mediationInfos = ArrayList<MediationInfo>(8)

    private fun logWaterfall(agent: MediationAgent, info: MaxAdWaterfallInfo?) {
        if (info == null) return
        for (response in info.networkResponses) {
            agent.log(
                "${response.mediatedNetwork.name} ${response.error} with ${response.credentials}",
                true
            )
        }
    }

    fun configureRetries() {
        // Overrides the SDK setting stored under the key 'mra' with -1
        val field = com.applovin.impl.sdk.c.a_2.M
        if (field.a() == "mra") {
            sdk.coreSdk.K().a(field, -1)
        } else {
            agent?.warning("Retries preference Retries field is not valid. Find new field with key 'mra'.")
        }
    }

    /**
     * After logging the waterfall, codes -1000, -1001 and -1009 give reason 2 with the SDK
     * message, and 204 gives reason 3. Other codes give reason 0, and a null error counts as no
     * fill with reason 3.
     */
    fun handleError(agent: MediationAgent, error: MaxError?) {
        val message: String
        val reason: Int
        if (error == null) {
            reason = 3
            message = "No Fill"
        } else {
            logWaterfall(agent, error.waterfall)
            if (error.code == -1000
                || error.code == -1001
                || error.code == -1009
            ) {
                message = error.message
                reason = 2
            } else if (error.code == 204) {
                message = "No Fill"
                reason = 3
            } else {
                message = error.message
                reason = 0
            }
        }
        agent.onAdFailedToLoad(message, reason)
    }

    val sdk: AppLovinSdk
        get() = adapter.sdk

    override fun bid(request: BidRequest) {
        // Reset on each bid because onLoaded replaces it with the winning network's name.
        demandSource = "AppLovin"
        // Types 1, 2 and 4 map to banner, interstitial and rewarded agents; any other type throws
        // NotImplementedError.
        val agent = when (type) {
            1 -> {
                AppLovinMaxBannerAgent(this)
            }
            2 -> {
                AppLovinMaxInterstitialAgent(this)
            }
            4 -> {
                AppLovinMaxRewardedAgent(this)
            }
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    /**
     * Throws NullPointerException when agent is null, as it is after sendLossNotice clears an
     * expired agent.
     */
    override fun initAgent() = agent!!

    override val isAdCached get() =
        super.isAdCached && agent?.isAdCached == true

    override fun onLoaded(agent: MediationAgent) {
        if (this.agent != agent) return
        val maxAgent = agent as? MaxAdProvider
        val ad = maxAgent?.ad
        if (maxAgent == null || ad == null) {
            onBidRequestFailed(BiddingError(0, "Loaded but ad info is null", null))
            return
        }
        logWaterfall(agent, ad.waterfall)
        val netName = ad.networkName
        // Matched case-insensitively, so "Vungle" and "vungle" both give Vungle; unknown networks
        // count as AppLovin.
        demandSource =
            when (netName.lowercase(Locale.ENGLISH)) {
                "adcolony" -> "AdColony"
                "inmobi" -> "InMobi"
                "pangle" -> "Pangle"
                "tapjoy" -> "Tapjoy"
                "vungle" -> "Vungle"
                "mytarget" -> "myTarget"
                "facebook" -> "Facebook"
                "mintegral" -> "Mintegral"
                else -> "AppLovin"
            }
        val pricepoint = ad.revenue
        // Revenue is multiplied by 1000, so a revenue of 0.0025 becomes a bid of 2.5.
        var priceInDollars = pricepoint * 1000.0
        if (pricepoint > 0) {
            setPriceAccuracy(1)
        } else {
            agent.warning("Loaded with unknown price from $demandSource")
            setPriceAccuracy(2)
            // With no positive revenue, Facebook or Audience networks take the Facebook eCPM for
            // this type. Other networks reuse the last price when it is positive, else 0.001.
            priceInDollars = when {
                demandSource != "Facebook" && !netName.contains("facebook", true)
                        && !netName.contains("audience", true) ->
                    if (getLastPrice() > 0.0) getLastPrice() else 0.001
                else -> findNetworkECPM("Facebook", this.type)
            }
        }
        val info = mediationInfos.find { it.net == demandSource }
        maxAgent.mediationInfo = info
        setBid(BidResponse(priceInDollars))
        setExpiredDelay()
        super.onLoaded(agent)
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // A loss on an unexpired bid keeps the cached ad. On an expired bid, the agent is disposed
        // (dispose errors are ignored) and the bid is reset.
        if (isExpired()) {
            agent?.let { agent ->
                agent.log("Ad has Expired")
                try {
                    agent.disposeAd()
                } catch (ex: Throwable) {
                }
                this.agent = null
            }
            resetBid()
        }
    }

    override fun sendWinNotice(
        price: Double,
        listener: BiddingResponseListener
    ) {
        listener.onBidResponse(JSONObject())
    }

    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        return if (mediation == "max") {
            mediationInfos.add(data)
            true
        } else false
    }

    /**
     * Implemented by the MAX agents, so onLoaded can read the loaded ad and assign the matched
     * MediationInfo.
     */
    interface MaxAdProvider {
        val ad: MaxAd?
        var mediationInfo: MediationInfo?
    }
}
