/*
 * Logging contract with an optional context, a settable mediation agent and plain or verbose
 * messages.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent

internal interface AdLogger {
    val context: Context?

    fun setAgent(agent: MediationAgent)

    fun logMessage(message: String)

    fun log(message: String, isVerbose: Boolean = false)
}
