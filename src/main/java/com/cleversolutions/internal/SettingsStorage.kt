package com.cleversolutions.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.mediation.NetData
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONObject

/**
 * The settings cache, the demo settings and the SDK's fixed values.
 */
internal object SettingsStorage {

    /** Milliseconds a cached settings stay actual. */
    private const val CACHE_LIFETIME = 24 * 60 * 60 * 1000L

    /** Milliseconds for a whole request: each waterfall or bidding step waits a fifth of it. */
    const val requestTimeout = 25000L

    val preferences: SharedPreferences?
        get() = AppEnvironment.contextOrNull?.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)

    fun loadString(key: String): String = preferences?.getString(key, null) ?: ""

    /** The cached settings of the manager: [AdsSettingsData.actual] while they are fresh. */
    fun loadSettings(context: Context, managerID: String): AdsSettingsData {
        val prefs = context.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)
        val text = prefs.getString("settings_$managerID", null) ?: return AdsSettingsData()
        return try {
            val data = AdsSettingsData.fromJSON(JSONObject(text))
            data.actual = System.currentTimeMillis() - prefs.getLong("settings_time_$managerID", 0L) < CACHE_LIFETIME
            data
        } catch (e: Throwable) {
            Logger.logException(e, "Read cached settings")
            AdsSettingsData()
        }
    }

    fun saveSettings(context: Context, managerID: String, json: String) {
        context.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE).edit()
            .putString("settings_$managerID", json)
            .putLong("settings_time_$managerID", System.currentTimeMillis())
            .apply()
    }

    /** Test ads from the bundled networks. */
    val demoSettings: AdsSettingsData
        get() {
            val data = AdsSettingsData()
            data.providers = arrayOf(
                NetData("AdMob", "demo_admob", 0, JSONObject()),
                NetData("AppLovin", "demo_applovin", 0, JSONObject()),
                NetData("Pangle", "demo_pangle", 0, JSONObject())
            )
            data.Banner = intArrayOf(0, 1, 2)
            data.Interstitial = intArrayOf(0, 1, 2)
            data.Rewarded = intArrayOf(0, 1, 2)
            data.actual = true
            return data
        }

    fun formatValue(value: Double): String =
        DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value)

    fun shouldLog(context: Context): Boolean = CAS.settings.debugMode

    fun getLogInfo(context: Context): String =
        "App: ${context.packageName}, Android ${Build.VERSION.RELEASE}, device ${Build.MODEL}, " +
                "audience ${CAS.settings.taggedAudience}, consent ${CAS.settings.userConsent}"
}
