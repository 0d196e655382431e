package com.cleversolutions.ads.bidding

import android.os.SystemClock
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.MediationLoadListener
import com.cleversolutions.internal.mediation.MediationUnit
import com.cleversolutions.internal.mediation.NetData
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * One network's bidder for one ad type.
 *
 * @param type the ad type flag: 1 - banner, 2 - interstitial, 4 - rewarded
 * @param isOpenRTB the bid comes from an OpenRTB request and the agent loads the ad after the win,
 * else the agent loads the ad while bidding
 */
abstract class BiddingUnit(
    val type: Int,
    val data: MediationInfo,
    val isOpenRTB: Boolean
) : MediationUnit(), BiddingResponseListener {

    private var managerRef: WeakReference<BiddingManager>? = null
    private var bidResponse: BidResponse? = null
    private var lastPrice = 0.0
    private var expiresAt = 0L

    /** The agent that loads and shows the won ad. */
    var agent: MediationAgent? = null

    var auctionId = ""

    /** The network that fills the bid. */
    open val demandSource: String get() = data.net

    override val network: String get() = data.net

    override val identifier: String get() = data.identifier

    override val isAdCached: Boolean
        get() = getCurrStatus() == 0 && bidResponse != null && !isExpired() &&
                agent?.isAdCached == true

    override fun getNetInfo(): NetData? = data as? NetData

    init {
        adType = when (type) {
            1 -> AdType.Banner
            2 -> AdType.Interstitial
            4 -> AdType.Rewarded
            else -> AdType.None
        }
    }

    /** Asks the network for a bid: answer with [onBidResponse] or [onBidRequestFailed]. */
    abstract fun bid(request: BidRequest)

    /** Creates the agent that loads and shows the won ad. */
    abstract fun initAgent(): MediationAgent

    internal fun setManager(ref: WeakReference<BiddingManager>) {
        managerRef = ref
    }

    fun getBid(): BidResponse? = bidResponse

    fun setBid(bid: BidResponse?) {
        bidResponse = bid
        cpm = bid?.price ?: -1.0
        if (bid != null) lastPrice = bid.price
    }

    fun getLastPrice(): Double = lastPrice

    open fun getAdMarkup(): String? = bidResponse?.adMarkup

    /** Takes the bid for the [auctionId] out of an OpenRTB answer. */
    fun updateBid(response: JSONObject) {
        setBid(DeviceInfo.createBidResponse(response, auctionId))
        if (bidResponse != null) {
            setPriceAccuracy(1)
            setExpiredDelay()
        }
    }

    open fun resetBid() {
        setBid(null)
        expiresAt = 0L
        isLoaded = false
    }

    fun setExpiredDelay() {
        expiresAt = SystemClock.elapsedRealtime() + EXPIRED_DELAY
    }

    fun isExpired(): Boolean = expiresAt > 0L && SystemClock.elapsedRealtime() > expiresAt

    fun findNetworkECPM(net: String, type: Int): Double = DeviceInfo.getEcpm(net, type)

    /** @return true when this unit takes the entry of a network served through the [mediation]. */
    open fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean = false

    fun initAgentOnBidRequest(agent: MediationAgent) {
        this.agent = agent
        agent.initManager(adType, null, -1.0, getNetInfo())
    }

    fun setSelfLoadListenerFor(agent: MediationAgent) {
        agent.setLoadListener(object : MediationLoadListener {
            override fun onLoaded(agent: MediationAgent) = this@BiddingUnit.onLoaded(agent)
            override fun onFailedToLoad(agent: MediationAgent) = this@BiddingUnit.onFailedToLoad(agent)
        })
    }

    open fun onLoaded(agent: MediationAgent) {
        if (agent != this.agent) return
        if (getCurrStatus() == 2) onRequestSuccess() else managerRef?.get()?.onWinnerLoaded(this)
    }

    open fun onFailedToLoad(agent: MediationAgent) {
        if (agent != this.agent) return
        if (getCurrStatus() == 2) {
            onBidRequestFailed(BiddingError(3, agent.error))
        } else {
            // The won ad failed to load
            this.agent = null
            resetBid()
            managerRef?.get()?.onWinnerLoaded(this)
        }
    }

    override fun beginRequest() {
        if (isOpenRTB) agent = null
        super.beginRequest()
    }

    override fun onRequestSuccess() {
        super.onRequestSuccess()
        managerRef?.get()?.onBidSuccess(this)
    }

    override fun onRequestTimeout() {
        super.onRequestTimeout()
        managerRef?.get()?.onBidFailed(this)
    }

    override fun onBidResponse(response: JSONObject) {
        CASHandler.post {
            if (bidResponse == null) onBidRequestFailed("No bid")
            else onRequestSuccess()
        }
    }

    override fun onBidRequestFailed(error: BiddingError) {
        CASHandler.post {
            if (getCurrStatus() != 2) return@post
            log("Bid failed: $error", true)
            setMessage(error.message)
            resetBid()
            onRequestFailed(if (error.code == 6) 360000L else 10000L, 3)
            managerRef?.get()?.onBidFailed(this)
        }
    }

    fun onBidRequestFailed(message: String) {
        onBidRequestFailed(BiddingError(3, message))
    }

    /** The unit won: the agent can show the ad. */
    open fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        val url = bidResponse?.createWinUrl(price)
        if (url == null) listener.onBidResponse(JSONObject())
        else CASHandler.post(BidRequestTask(url, "", null, null, listener))
    }

    /**
     * @param reason the loss code of the auction macros: 102 - lost to a higher bid, 103 - expired
     */
    open fun sendLossNotice(reason: Int, price: Double) {
        val url = bidResponse?.createLossUrl(price, reason)
        if (url != null) processGETRequest(url, null)
        if (isExpired()) {
            agent?.safeDisposeAd()
            agent = null
            resetBid()
        }
    }

    fun processPOSTRequest(url: String, body: String) {
        CASHandler.post(BidRequestTask(url, body, null, null, this))
    }

    fun processGETRequest(url: String, listener: BiddingResponseListener?) {
        CASHandler.post(BidRequestTask(url, "", null, null, listener))
    }

    companion object {
        /** Milliseconds a bid stays valid. */
        const val EXPIRED_DELAY = 30 * 60 * 1000L

        @JvmStatic
        fun getNoBidReasonMessage(reason: Int): String = when (reason) {
            1 -> "Technical Error"
            2 -> "Invalid Request"
            3 -> "Known Web Spider"
            4 -> "Suspected Non-Human Traffic"
            5 -> "Cloud, Data center, or Proxy IP"
            6 -> "Unsupported Device"
            7 -> "Blocked Publisher or Site"
            8 -> "Unmatched User"
            9 -> "Daily Reader Cap Met"
            10 -> "Daily Domain Cap Met"
            else -> "No Bid"
        }
    }
}
