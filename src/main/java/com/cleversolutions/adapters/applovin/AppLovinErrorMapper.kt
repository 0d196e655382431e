/*
 * Translates AppLovin load error codes into a message and a reason and reports them through
 * onAdFailedToLoad on the given agent.
 */
package com.cleversolutions.adapters.applovin

import com.cleversolutions.ads.mediation.MediationAgent

object AppLovinErrorMapper {

    @JvmStatic
    fun reportLoadError(agent: MediationAgent, code: Int) {
        val message: String
        val reason: Int
        when (code) {
            -200, -201, -202 -> {
                message = "Device memory may be out of space"
                reason = 0
            }
            204 -> {
                message = "No Fill"
                reason = 3
            }
            -1009, -1001 -> {
                message = "No connection"
                reason = 2
            }
            -7, -900 -> {
                message = "Invalid configuration"
                reason = 6
            }
            -22 -> {
                message = "Not initialized"
                reason = 0
            }
            -800 -> {
                message = "Invalid response or wrong OS"
                reason = 0
            }
            else -> {
                message = "UNSPECIFIED_ERROR $code"
                reason = 0
            }
        }
        agent.onAdFailedToLoad(message, reason)
    }
}
