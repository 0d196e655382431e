package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent

/**
 * An entry that can't load: its adapter is not found or its configuration is invalid.
 */
internal class ErrorAgent(index: Int, code: Int, message: String?) : MediationAgent() {

    init {
        setIndex(index)
        setMessage(message)
        setLoadCode(code)
    }

    fun setLoadCode(code: Int) {
        onRequestFailed(0L, code)
    }

    override fun requestAd() {
        onAdFailedToLoad(error, getCurrStatus())
    }
}
