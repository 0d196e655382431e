package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.internal.AdsSettingsData

/**
 * The networks' adapters by network name, with the mediation's debug and test flags and the app's meta-data.
 */
internal object AdapterManager {

    private val adapters = LinkedHashMap<String, MediationAdapter>()

    val isDebugEnabled: Boolean get() = CAS.settings.debugMode

    /** Test ads requested: demo mode. */
    var testMode: Boolean? = null

    /** The app's meta-data from its manifest. */
    var metaData: Map<String, String>? = null

    /** The networks' cancel level from the settings. */
    var cancelNetLevel = -1
        private set

    fun setCancelNetLevel(value: Int) {
        cancelNetLevel = value
    }

    fun findAdapter(net: String): MediationAdapter? = synchronized(adapters) { adapters[net] }

    /** Creates the adapter of the entry's network, once per network. */
    fun addProvider(provider: NetData, settings: AdsSettingsData, index: Int) {
        val adapter = findAdapter(provider.net) ?: run {
            val result = AdapterResult.create(provider.net)
            val created = result.adapter
            if (created == null) {
                if (!result.isEmpty) Log.w("CAS", "[${provider.net}] Adapter not found")
                return
            }
            synchronized(adapters) { adapters[provider.net] = created }
            created
        }
        if (adapter.appID.isEmpty()) adapter.appID = provider.settings.optString("appId")
        if (adapter.appKey.isEmpty()) adapter.appKey = provider.settings.optString("appKey")
        arrayOf(settings.bEcpm, settings.iEcpm, settings.rEcpm).forEachIndexed { i, ecpm ->
            if (index < ecpm.size && adapter.adTypeECPM[i] <= 0f) adapter.adTypeECPM[i] = ecpm[index]
        }
    }

    /** Hands a changed setting to each adapter whose network SDK has started. */
    fun forEachStarted(action: (MediationAdapter) -> Unit) {
        synchronized(adapters) { adapters.values.filter { it.getState() == 0 } }.forEach(action)
    }

    /** Starts each adapter's network SDK. */
    fun start() {
        synchronized(adapters) { adapters.values.toList() }.forEach { it.initialize() }
    }

    /** Writes the adapters' states to the log in debug mode. */
    fun flushLog() {
        if (!isDebugEnabled) return
        val states = synchronized(adapters) { adapters.values.joinToString { "${it.net}:${it.getState()}" } }
        Log.v("CAS", "Adapters $states")
    }
}
