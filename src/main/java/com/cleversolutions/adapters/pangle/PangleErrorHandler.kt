/*
 * Turns a Pangle error code into a single onAdFailedToLoad call on the given agent. The banner
 * render path and both full-screen agents use it.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.mediation.MediationAgent

internal object PangleErrorHandler {

    fun handleError(agent: MediationAgent, code: Int, message: String?) {
        // Known codes get either a fixed message or the SDK message, each with its own numeric
        // argument. Code -11 also passes a cooldown of 1f. Codes not listed keep their code in the
        // message and pass 0.
        when(code) {
            20001 -> agent.onAdFailedToLoad("No Fill", 3)
            -11 -> agent.onAdFailedToLoad(message, 1001, cooldown = 1f)
            -2 -> agent.onAdFailedToLoad("No connection", 2)
            // Errors reported with the SDK message as is
            -1, -3, -4, -5, -6, -7, -8, -9, -10, -12,
            in 101..107,
            in 40000..40025,
            40029, 50001, 60001, 60002, 60007 -> agent.onAdFailedToLoad(message, 6)
            else -> agent.onAdFailedToLoad("$message Code: $code", 0)
        }
    }
}
