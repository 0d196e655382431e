/*
 * Shared helpers for the InMobi agents: toBiddingError turns request statuses into bidding errors,
 * and createCoppaExtras applies the child-directed setting to the SDK and builds the matching
 * extras.
 */
@file:JvmName("InMobiUtils")

package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode.*
import com.inmobi.sdk.InMobiSdk

fun InMobiAdRequestStatus?.toBiddingError(): BiddingError {
    // A null status is matched before any branch that uses this!!, and it maps to code 3 "No Fill"
    // in the same way as NO_FILL.
    return when (this?.statusCode) {
        null,
        NO_FILL -> BiddingError(3, "No Fill", null)
        // Network, timeout and repeated-load statuses map to code 2 and keep the SDK message.
        NETWORK_UNREACHABLE,
        REQUEST_TIMED_OUT,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        GET_SIGNALS_CALLED_WHILE_LOADING,
        REPETITIVE_LOAD,
        EARLY_REFRESH_REQUEST -> BiddingError(2, this!!.message, null)
        // Invalid request, missing dependency, monetization and configuration statuses map to code
        // 6; all other statuses map to 0.
        REQUEST_INVALID,
        MISSING_REQUIRED_DEPENDENCIES,
        MONETIZATION_DISABLED,
        CONFIGURATION_ERROR -> BiddingError(6, this!!.message, null)
        else -> BiddingError(0, this!!.message, null)
    }
}

fun createCoppaExtras(agent: MediationAgent): HashMap<String, String>? {
    // Adjust child directed setting
    try {
        // Audience 0 leaves the SDK unchanged and returns null. 1 sets age restriction and returns
        // coppa "1". Any other value clears it and returns coppa "0". An exception is logged and
        // also yields null.
        when (agent.adSettings.taggedAudience) {
            0 -> {}
            1 -> {
                InMobiSdk.setIsAgeRestricted(true)
                return hashMapOf("coppa" to "1")
            }
            else -> {
                InMobiSdk.setIsAgeRestricted(false)
                return hashMapOf("coppa" to "0")
            }
        }
    } catch (ex: Throwable) {
        agent.warning("$ex")
    }
    return null
}
