package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.CrossMediationUnit
import com.cleversolutions.internal.content.AdContentRequest
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * The controller of one ad type: the bidding auction, then the waterfall under the best bid,
 * the ready check, the show and the load events.
 */
internal open class AdMediation(
    val type: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    adSize: AdSize?
) {
    open val name: String get() = type.name

    private var mediationRef: WeakReference<CASMediationManager>? = null
    val myMediationManager: CASMediationManager? get() = mediationRef?.get()

    var logContext: WeakReference<Context>? = null

    private val netData = waterfallData.map { data.providers.getOrNull(it) }.filterNotNull()
    val waterfallPriority = netData.maxOfOrNull { it.lvl } ?: 0
    private val waterfall = MediationWaterfall(type, netData, waterfallPriority, WeakReference(this))
    private val biddingManager = BiddingManager(this, createBiddingUnits(data, adSize))

    /** The best price of the content ready to show: the floor of the waterfall and of the next bids. */
    private var cpm = 0.0
    private var loadRequested = false

    fun setMediationRef(ref: WeakReference<CASMediationManager>) {
        mediationRef = ref
    }

    fun getWaterfall(): MediationWaterfall = waterfall

    fun getBiddingManager(): BiddingManager = biddingManager

    fun getContextRef(): WeakReference<Context> = logContext ?: WeakReference(AppEnvironment.context)

    fun getFloor(): Double = cpm

    fun updateCpm(value: Double, fromWaterfall: Boolean) {
        if (value > cpm) {
            log("Floor raised to $value by ${if (fromWaterfall) "waterfall" else "bid"}")
            cpm = value
        }
    }

    private fun createBiddingUnits(data: AdsSettingsData, adSize: AdSize?): List<BiddingUnit> {
        val flag = type.toFlag()
        val entries = when (type) {
            AdType.Banner -> data.bBid
            AdType.Interstitial -> data.iBid
            AdType.Rewarded -> data.rBid
            else -> IntArray(0)
        }.map { data.providers.getOrNull(it) }.filterNotNull()
        val units = ArrayList<BiddingUnit>()
        for (info in entries) {
            if (info.settings.optString("mediation").isNotEmpty()) continue
            try {
                AdapterManager.findAdapter(info.net)?.initBidding(flag, info, adSize)?.let { units.add(it) }
            } catch (e: Throwable) {
                warning("${info.net} bidding unit failed: $e")
            }
        }
        // Networks served through another mediation
        for (info in entries) {
            val mediation = info.settings.optString("mediation")
            if (mediation.isEmpty()) continue
            if (units.none { it.tryConnectingMediation(mediation, info) }) {
                units.add(CrossMediationUnit(flag, info, mediation))
            }
        }
        return units
    }

    // region Load

    fun prepareLoad() {
        loadRequested = true
        cpm = findReadyContent()?.cpm ?: 0.0
    }

    fun startLoad() {
        val manager = myMediationManager ?: return
        if (!manager.isEnabled(type)) {
            log("Load canceled. The placement is disabled.")
            onAdError(1002)
            return
        }
        processAds()
    }

    /** Runs the auction, then the waterfall. */
    fun processAds() {
        checkWaterfallReset()
        processWaterfall()
    }

    /** Starts a new auction when the waterfall finished. */
    fun checkWaterfallReset() {
        if (waterfall.isFinished()) biddingManager.startAuction(getContextRef().get() ?: AppEnvironment.context)
    }

    fun processWaterfall() {
        if (!biddingManager.isRunning) waterfall.attachController(this)
    }

    fun onBiddingFinished() {
        val winner = biddingManager.getWinner()
        if (winner != null) updateCpm(winner.cpm, false)
        waterfall.attachController(this)
    }

    fun onAdReady() {
        processQueue()
    }

    fun onWaterfallEnd() {
        if (findReadyContent() != null) onAdReady()
        else onAdError(3)
    }

    open fun onAdError(errorCode: Int) {
        if (!loadRequested) return
        loadRequested = false
        val message = AdError(errorCode).message
        log("Load failed: $message")
        notifyLoadEvent { it.onAdFailedToLoad(type, message) }
    }

    /** Hands the loaded content on: the load event of a fullscreen ad. */
    open fun processQueue() {
        if (!loadRequested || type == AdType.Banner) return
        loadRequested = false
        notifyLoadEvent { it.onAdLoaded(type) }
    }

    open fun checkQueue() {}

    open fun transferQueue(manager: AdMediation) {}

    fun transferFrom(old: AdMediation) {
        transferQueue(old)
        if (old.loadRequested) {
            prepareLoad()
            startLoad()
        }
    }

    private inline fun notifyLoadEvent(crossinline action: (com.cleversolutions.ads.AdLoadCallback) -> Unit) {
        val manager = myMediationManager ?: return
        CASHandler.main {
            var next = manager.onAdLoadEvent.root
            while (next != null) {
                try {
                    action(next.value)
                } catch (e: Throwable) {
                    Log.e("CAS", "Catched AdLoadCallback", e)
                }
                next = next.next
            }
        }
    }

    // endregion

    // region Show

    /** The best content ready to show: the winning bid's agent or the waterfall's cached agent. */
    private fun findReadyContent(): MediationUnit? {
        val winner = biddingManager.getWinner()
        val agent = waterfall.findCachedAgent()
        return if (winner != null && (agent == null || winner.cpm >= agent.cpm)) winner else agent
    }

    fun checkReady(checkEnabled: Boolean, checkInterval: Boolean): Boolean {
        if (checkEnabled && myMediationManager?.isEnabled(type) == false) return false
        if (checkInterval && !isIntervalPassed()) return false
        return findReadyContent() != null
    }

    private fun isIntervalPassed(): Boolean {
        val interval = CAS.settings.interstitialInterval
        val last = lastInterstitialTime
        return interval <= 0 || last == 0L || SystemClock.elapsedRealtime() - last >= interval * 1000L
    }

    /**
     * Takes the content to show out of the mediation, with the auction's win and loss notices.
     */
    fun showIncoming(withNotice: Boolean): MediationAgent? {
        val content = findReadyContent() ?: return null
        if (withNotice) {
            for (unit in biddingManager.units) {
                if (unit != content && unit.getBid() != null) unit.sendLossNotice(102, content.cpm)
            }
        }
        if (content is BiddingUnit) {
            if (withNotice) content.sendWinNotice(content.cpm, WinNoticeListener(content))
            return content.agent
        }
        return content as MediationAgent
    }

    fun showAd(activity: Activity?, callback: AdCallback?, isInterstitial: Boolean) {
        if (activity != null) AppEnvironment.currentActivity = activity
        val errorCode = when {
            isInterstitial && !isIntervalPassed() -> 1004
            myMediationManager?.isEnabled(type) == false -> 1002
            else -> 0
        }
        val agent = if (errorCode == 0) showIncoming(true) else null
        if (agent == null) {
            val message = AdError(if (errorCode == 0) 1001 else errorCode).message
            log("Show failed: $message")
            CASHandler.main { callback?.onShowFailed(message) }
            return
        }
        agent.contentListener = AdContentRequest(agent, this, callback)
        agent.log("Show ad", true)
        CASHandler.main {
            try {
                agent.showAd()
            } catch (e: Throwable) {
                agent.showFailed(e.toString())
            }
        }
    }

    fun onAdShown(agent: MediationAgent) {
        if (type == AdType.Interstitial) lastInterstitialTime = SystemClock.elapsedRealtime()
        agent.log("Shown", true)
    }

    fun onAgentChanged(agent: MediationAgent) {
        myMediationManager?.notifyAdStatusChanged(agent)
    }

    fun onAgentFinished() {
        cpm = findReadyContent()?.cpm ?: 0.0
        checkQueue()
    }

    // endregion

    fun log(message: String) {
        if (AdapterManager.isDebugEnabled) Log.d("CAS", "$name | $message")
    }

    fun warning(message: String) {
        Log.w("CAS", "$name | $message")
    }

    private class WinNoticeListener(private val unit: BiddingUnit) : BiddingResponseListener {
        override fun onBidResponse(response: JSONObject) {
            unit.log("Win notice sent", true)
        }

        override fun onBidRequestFailed(error: BiddingError) {
            unit.warning("Win notice failed: $error")
        }
    }

    companion object {
        @Volatile
        private var lastInterstitialTime = 0L
    }
}
