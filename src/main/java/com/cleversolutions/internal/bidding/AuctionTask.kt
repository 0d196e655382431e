/*
 * Walks the manager's bidding units in list order and starts at most one bid request per run.
 * After starting a request or waiting for an adapter to initialize, it returns. It continues only
 * when a callback posts it again through CASHandler: onMediationInitialized after adapter init, or
 * tryBid and scheduleNext when the tracked unit finishes. The index field survives between runs,
 * so each posting resumes where the last one stopped instead of starting over. The manager is held
 * weakly, and onTaskFinished is called once the index passes the last unit.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.AdapterManager
import java.lang.ref.WeakReference

internal class AuctionTask(manager: BiddingManager, context: Context) : Runnable,
    MediationInitListener {

    /**
     * Held weakly so the task does not keep the manager alive; if it has been collected, run
     * returns without doing anything.
     */
    private val managerRef = WeakReference(manager)
    /**
     * Position of the next unit to examine; it is kept across runs so a reposted task resumes
     * rather than restarting.
     */
    private var index = 0
    /**
     * Its isTracking check in tryBid and scheduleNext decides whether a finishing unit moves the
     * auction on to the next unit.
     */
    private val timer = BidRequestBuilder(context)

    /**
     * Reposts run after an adapter this task subscribed to finishes initializing; because index
     * was stepped back, the same unit is examined again.
     */
    override fun onMediationInitialized(wrapper: MediationAdapter) {
        CASHandler.post(this)
    }

    /**
     * Set once any unit has a cached ad or a bid passed through tryBid; nothing here resets it.
     */
    private var completed = false

    val isCompleted get() = completed

    override fun run() {
        val manager = managerRef.get() ?: return
        while (index < manager.units.size) {
            // Cancels tracking of any earlier request before the next unit is handled.
            timer.cancel()
            // When this returns false the run is left for a later posting, and index is not
            // advanced.
            if (!CASHandler.validateOrPost(this)) {
                manager.logStatus("Request was postponed.", true)
                return
            }
            var unit: BiddingUnit? = null
            try {
                unit = manager.units[index]

                // A unit with status 2 ends this pass without advancing index, so a later run
                // looks at the same unit again.
                if (unit.getCurrStatus() == 2) return
                // Advanced before the checks so that units skipped by continue are not revisited
                // on the next run.
                index++
                if (!unit.isRequestAllowed()) {
                    manager.logUnitStatus(
                        "The delay before request has not yet passed.",
                        unit.network,
                        true
                    )
                    continue
                }
                // A unit that already holds an ad counts as a completed bid; its cpm is reported
                // and the loop moves on.
                if (unit.isAdCached) {
                    manager.logUnitStatus("Bid already filled", unit.network, true)
                    reportCpm(unit.cpm)
                    completed = true
                    continue
                }
                // Units whose network has no adapter are skipped without logging.
                val adapter = AdapterManager.findAdapter(unit.network) ?: continue
                when (adapter.getState()) {
                    // State 0 starts the request and then returns; the loop goes on only when
                    // tryBid or scheduleNext reposts the task.
                    0 -> {
                        manager.logUnitStatus("Begin request", unit.network, true)
                        unit.setManager(managerRef)
                        timer.requestBid(unit, manager.floor)
                        manager.startBid(unit)
                    }
                    // States 1 and 2 step index back so this unit is retried once initialization
                    // calls onMediationInitialized.
                    1, 2 -> {
                        // Not initialized. Wait for initialization.
                        index -= 1
                        adapter.subscribeOnInit(this)
                        adapter.initialize()
                    }
                    else -> {
                        manager.logUnitStatus(
                            "Skipped. Not initialized: " + adapter.errorMessage, unit.network, true
                        )
                        continue
                    }
                }
                // Reached after a request starts or an initialization wait begins; only the
                // continue paths keep this run looping.
                return
            } catch (e: Throwable) {
                // A failure before the unit was read is logged without a network name.
                if (unit == null) {
                    manager.logError(e.toString())
                    continue
                }
                manager.logUnitError(e.toString(), unit.network)
                // A failure after the unit was read marks that unit failed with fixed arguments,
                // then the loop goes on to the next unit.
                unit.onRequestFailed(360000L, 3)
            }
        }
        // Nothing to do more.
        manager.onTaskFinished(this)
    }

    /**
     * Always marks the auction completed and reports the cpm. It returns true, and cancels
     * tracking and reposts run, only when this unit is the one being tracked.
     */
    fun tryBid(unit: BiddingUnit): Boolean {
        completed = true
        reportCpm(unit.cpm)
        if (timer.isTracking(unit)) {
            timer.cancel()
            CASHandler.post(this)
            return true
        }
        return false
    }

    /**
     * Does nothing if the manager is gone or has no adMediation; otherwise the cpm is passed on
     * with false.
     */
    private fun reportCpm(cpm: Double) {
        val adMediation = managerRef.get()?.adMediation ?: return
        adMediation.updateCpm(cpm, false)
    }

    /**
     * Same advance as in tryBid but without reporting a cpm; units that are not being tracked are
     * ignored.
     */
    fun scheduleNext(unit: BiddingUnit) {
        if (timer.isTracking(unit)) {
            timer.cancel()
            CASHandler.post(this)
        }
    }
}
