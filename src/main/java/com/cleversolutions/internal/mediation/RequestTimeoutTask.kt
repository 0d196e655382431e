/*
 * Schedules a timeout callback for one mediation unit, holding it weakly so the job is inactive
 * once the unit is collected or the task is cancelled.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.SettingsStorage
import java.lang.ref.WeakReference

internal open class RequestTimeoutTask : CASJob {

    private var unitRef: WeakReference<MediationUnit>? = null

    override var thread: Handler? = null

    override val isActive: Boolean get() = unitRef?.get() != null

    open fun start(unit: MediationUnit, delay: Long) {
        // The request begins before the timer is posted; the posted delay is the configured
        // request timeout divided by delay, so a zero delay throws.
        unit.beginRequest()
        unitRef = WeakReference(unit)
        CASHandler.post(SettingsStorage.requestTimeout / delay, this)
    }

    /**
     * With the unit cleared, run does nothing even if a callback is still pending.
     */
    override fun cancel() {
        unitRef = null
        thread?.removeCallbacks(this)
        thread = null
    }

    fun isTracking(unit: MediationUnit): Boolean {
        // Compares the weakly held unit with the given one by equality.
        return unitRef?.get() == unit
    }

    override fun run() {
        unitRef?.get()?.onRequestTimeout()
    }
}
