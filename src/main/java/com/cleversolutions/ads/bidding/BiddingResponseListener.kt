package com.cleversolutions.ads.bidding

import org.json.JSONObject

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}
