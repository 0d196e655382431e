package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.AdMediation
import com.cleversolutions.internal.mediation.AdapterManager

/**
 * One ad type's bidding units: the auction runs them in turn through [AuctionTask].
 */
internal class BiddingManager(val adMediation: AdMediation, val units: List<BiddingUnit>) {

    private var task: AuctionTask? = null
    private var pendingWinner: BiddingUnit? = null

    val isRunning: Boolean get() = task != null || pendingWinner != null

    /** The lowest price a new bid must beat. */
    val floor: Double get() = adMediation.getFloor()

    fun startAuction(context: Context) {
        if (units.isEmpty() || isRunning) return
        for (unit in units) {
            if (unit.isExpired()) unit.sendLossNotice(103, 0.0)
        }
        logStatus("Begin auction", true)
        val next = AuctionTask(this, context)
        task = next
        CASHandler.post(next)
    }

    /** The unit with the best bid that can be shown now. */
    fun getWinner(): BiddingUnit? = units.filter { it.isAdCached }.maxByOrNull { it.cpm }

    fun startBid(unit: BiddingUnit) {
        logUnitStatus("Bid requested with floor $floor", unit.network, true)
    }

    fun onBidSuccess(unit: BiddingUnit) {
        logUnitStatus("Bid ${unit.cpm}", unit.network, false)
        task?.tryBid(unit)
    }

    fun onBidFailed(unit: BiddingUnit) {
        task?.scheduleNext(unit)
    }

    fun onTaskFinished(finished: AuctionTask) {
        if (task != finished) return
        task = null
        // The best bid whose ad is not loaded yet (an OpenRTB bid, a preloaded InMobi ad)
        // loads before it competes with the waterfall
        val winner = units.filter { it.getCurrStatus() == 0 && it.getBid() != null && !it.isExpired() }
            .maxByOrNull { it.cpm }
        if (winner != null && winner.agent?.isAdCached != true) {
            logUnitStatus("Load won ad", winner.network, true)
            pendingWinner = winner
            val agent = winner.initAgent()
            winner.initAgentOnBidRequest(agent)
            winner.setSelfLoadListenerFor(agent)
            agent.beginRequest()
            return
        }
        adMediation.onBiddingFinished()
    }

    fun onWinnerLoaded(unit: BiddingUnit) {
        if (pendingWinner != unit) return
        pendingWinner = null
        adMediation.onBiddingFinished()
    }

    fun logStatus(message: String, isVerbose: Boolean) {
        if (!isVerbose || AdapterManager.isDebugEnabled) Log.d("CAS", "${adMediation.name} Bidding | $message")
    }

    fun logUnitStatus(message: String, network: String, isVerbose: Boolean) {
        logStatus("[$network] $message", isVerbose)
    }

    fun logError(message: String) {
        Log.w("CAS", "${adMediation.name} Bidding | $message")
    }

    fun logUnitError(message: String, network: String) {
        logError("[$network] $message")
    }
}
