package com.cleversolutions.ads

/**
 * One network unit as the app sees it.
 */
interface AdStatusHandler {
    val network: String
    val identifier: String
    val cpm: Double

    /** 0 - floor, 1 - bid, 2 - undisclosed */
    val priceAccuracy: Int
    val adType: AdType
    val status: String
    val error: String
    val isAdCached: Boolean
    val versionInfo: String
    val creativeIdentifier: String?

    fun toggleIgnoreMode()
}
