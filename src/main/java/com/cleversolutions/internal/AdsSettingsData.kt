package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.NetData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mediation settings. The fields' names are the JSON keys of the settings service and of the cache.
 */
@Suppress("PropertyName")
internal class AdsSettingsData {
    /** The network entries. */
    var providers: Array<NetData?> = emptyArray()

    /** Waterfall order of each ad type: indexes of [providers]. */
    var Banner = IntArray(0)
    var Interstitial = IntArray(0)
    var Rewarded = IntArray(0)

    /** Bidding units of each ad type: indexes of [providers]. */
    var bBid = IntArray(0)
    var iBid = IntArray(0)
    var rBid = IntArray(0)

    /** eCPM of each entry of [providers] for each ad type. */
    var bEcpm = FloatArray(0)
    var iEcpm = FloatArray(0)
    var rEcpm = FloatArray(0)

    var banner_refresh = -1
    var inter_delay = -1
    var cancelNetLvl = -1

    var userIP: String? = null
    var userCountry: String? = null
    var location: String? = null
    var appName: String? = null

    /** The settings are up to date: from the service, the cache or the demo. */
    var actual = false

    companion object {
        fun fromJSON(json: JSONObject): AdsSettingsData {
            val data = AdsSettingsData()
            val list = json.getJSONArray("providers")
            data.providers = Array(list.length()) { i -> list.optJSONObject(i)?.let { NetData.fromJSON(it) } }
            data.Banner = json.optJSONArray("Banner").toIntArray()
            data.Interstitial = json.optJSONArray("Interstitial").toIntArray()
            data.Rewarded = json.optJSONArray("Rewarded").toIntArray()
            data.bBid = json.optJSONArray("bBid").toIntArray()
            data.iBid = json.optJSONArray("iBid").toIntArray()
            data.rBid = json.optJSONArray("rBid").toIntArray()
            data.bEcpm = json.optJSONArray("bEcpm").toFloatArray()
            data.iEcpm = json.optJSONArray("iEcpm").toFloatArray()
            data.rEcpm = json.optJSONArray("rEcpm").toFloatArray()
            data.banner_refresh = json.optInt("banner_refresh", -1)
            data.inter_delay = json.optInt("inter_delay", -1)
            data.cancelNetLvl = json.optInt("cancelNetLvl", -1)
            data.userIP = json.optString("userIP").ifEmpty { null }
            data.userCountry = json.optString("userCountry").ifEmpty { null }
            data.location = json.optString("location").ifEmpty { null }
            data.appName = json.optString("appName").ifEmpty { null }
            return data
        }

        private fun JSONArray?.toIntArray() = IntArray(this?.length() ?: 0) { this!!.optInt(it) }

        private fun JSONArray?.toFloatArray() = FloatArray(this?.length() ?: 0) { this!!.optDouble(it).toFloat() }
    }
}
