package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdsSettings
import org.json.JSONStringer

/**
 * A bid request: what a bidding unit puts into its OpenRTB request.
 */
interface BidRequest {
    val context: Context
    val floor: Double
    val floorStr: String
    val adSettings: AdsSettings
    val advertId: String

    fun isValidUserIP(): Boolean
    fun appendBodyInfo(source: JSONStringer): JSONStringer
    fun appendAppInfo(source: JSONStringer): JSONStringer
    fun appendDeviceInfo(source: JSONStringer): JSONStringer
    fun appendScreenSizeDP(source: JSONStringer): JSONStringer
    fun appendUserInfo(source: JSONStringer): JSONStringer
    fun appendRegsInfo(source: JSONStringer): JSONStringer
    fun appendImpInfo(source: JSONStringer): JSONStringer
}
