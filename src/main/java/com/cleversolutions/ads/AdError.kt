package com.cleversolutions.ads

class AdError(val code: Int) {

    val message: String
        get() = when (code) {
            0 -> "Internal error"
            1 -> "Not initialized"
            2 -> "No internet connection detected"
            3 -> "No Fill"
            4 -> "Request timed out"
            6 -> "Invalid configuration"
            1001 -> "Ad are not ready. You need to call Load ads or use one of the automatic cache mode."
            1002 -> "Manager is disabled"
            1003 -> "Reached cap for user"
            1004 -> "The interval between impressions Ad has not yet passed."
            else -> "Network error $code"
        }

    override fun toString(): String = message
}
