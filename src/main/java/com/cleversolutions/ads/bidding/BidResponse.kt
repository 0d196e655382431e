package com.cleversolutions.ads.bidding

import com.cleversolutions.internal.bidding.DeviceInfo
import org.json.JSONObject

/**
 * One bid: its price in USD per thousand impressions and, for OpenRTB, the bid object of the answer.
 */
class BidResponse(
    val obj: JSONObject?,
    val seatId: String = "",
    val bidId: String = "",
    val currency: String = "USD"
) {
    var price: Double = obj?.optDouble("price", 0.0) ?: 0.0
        private set

    constructor(price: Double) : this(null) {
        this.price = price
    }

    val id: String get() = obj?.optString("id") ?: ""

    val adMarkup: String? get() = obj?.optString("adm")

    /** The billing notice URL with the auction macros replaced. */
    fun createBillingUrl(price: Double): String? = createUrl("burl", price, 0)

    /** The loss notice URL with the auction macros replaced. */
    fun createLossUrl(price: Double, reason: Int): String? = createUrl("lurl", price, reason)

    fun createWinUrl(price: Double): String? = createUrl("nurl", price, 0)

    private fun createUrl(key: String, price: Double, reason: Int): String? {
        val url = obj?.optString(key)
        if (url.isNullOrEmpty()) return null
        return DeviceInfo.applyAuctionMacros(url, price, reason, this)
    }
}
