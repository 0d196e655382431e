package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

/**
 * One network entry of the settings: the network, its id, its priority level and its own settings.
 */
internal class NetData(
    override val net: String,
    override val identifier: String,
    val lvl: Int,
    override val settings: JSONObject
) : MediationInfo {

    companion object {
        fun fromJSON(json: JSONObject) = NetData(
            json.optString("net"),
            json.optString("id"),
            json.optInt("lvl"),
            json.optJSONObject("settings") ?: JSONObject()
        )
    }

    fun toJSON(): JSONObject = JSONObject()
        .put("net", net).put("id", identifier).put("lvl", lvl).put("settings", settings)
}
