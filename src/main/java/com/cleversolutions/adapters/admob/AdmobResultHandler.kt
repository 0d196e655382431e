/*
 * Maps AdMob load results onto MediationAgent outcomes. handleLoadError groups error codes into
 * the agent's failure calls. handleResponse treats a response served by the AEvent class as a
 * failed load and reports any other response as a success.
 */
@file:JvmName("AdmobResultHandler")

package com.cleversolutions.adapters.admob

import com.cleversolutions.AEvent
import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

fun MediationAgent.handleLoadError(error: LoadAdError) {
    when (error.code) {
        1, 8, 10, 11 -> {
            onAdFailedToLoad(error.message, 6, 360f)
        }
        2 -> {
            onAdFailedToLoad("No connection", 2)
        }
        3, 9 -> {
            onAdFailedToLoad("No Fill", 3)
        }
        else -> {
            onAdFailedToLoad(error.message, 0)
        }
    }
}

fun MediationAgent.handleResponse(responseInfo: ResponseInfo?): Boolean {
    try {
        // If the class-name lookup throws, only a warning is logged and the code falls through to
        // a successful load.
        if (responseInfo?.mediationAdapterClassName == AEvent::class.java.name) {
            onAdFailedToLoad("Price is too low or No Fill")
            return false
        }
    } catch (e: Throwable) {
        warning("Get mediation adapter class name failed: $e")
    }
    onAdLoaded()
    return true
}
