package com.cleversolutions.internal

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.CASMediationManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Gets the app's settings from the settings service, caches them and hands them to the manager.
 */
internal class RemoteSettingsLoader(
    private val manager: CASMediationManager,
    private val enabledFlags: Int,
    private val appId: String,
    private val appKey: String
) : Runnable {

    val isNetworkAvailable: Boolean = CASHandler.isNetworkConnected()

    /** Starts the request when the network is available. @return true: the settings come later. */
    fun needsUpdate(): Boolean {
        if (isNetworkAvailable) Thread(this, "CAS Settings").start()
        return true
    }

    override fun run() {
        val url = "$SETTINGS_URL?id=${encode(manager.managerID)}&app=${encode(appId)}" +
                "&key=${encode(appKey)}&types=$enabledFlags&sdk=${CAS.getSDKVersion()}"
        var con: HttpURLConnection? = null
        try {
            con = URL(url).openConnection() as HttpURLConnection
            con.connectTimeout = 10000
            con.readTimeout = 10000
            if (con.responseCode != HttpURLConnection.HTTP_OK) {
                Logger.w("Settings service answered ${con.responseCode}")
                return
            }
            val text = con.inputStream.use { it.reader(Charsets.UTF_8).readText() }
            val data = AdsSettingsData.fromJSON(JSONObject(text))
            SettingsStorage.saveSettings(AppEnvironment.context, manager.managerID, text)
            manager.updateRemoteSettings(data)
        } catch (e: Throwable) {
            Logger.logException(e, "Load remote settings")
        } finally {
            con?.disconnect()
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val SETTINGS_URL = "https://settings.cleveradssolutions.com/settings"
    }
}
