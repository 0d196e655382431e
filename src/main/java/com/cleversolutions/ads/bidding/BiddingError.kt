package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * @param code the [com.cleversolutions.ads.AdError] code of the failure
 */
class BiddingError(val code: Int, val message: String?, val json: JSONObject? = null) {
    override fun toString(): String = "$message ($code)"
}
