package com.cleversolutions.ads.mediation

import org.json.JSONObject

/**
 * One network entry of the mediation settings.
 */
interface MediationInfo {
    val net: String
    val identifier: String
    val settings: JSONObject
}
