package com.cleversolutions.ads.mediation

import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.mediation.AdapterManager
import kotlin.reflect.KClass

/**
 * One network's adapter: starts the network's SDK and creates its agents and bidding units.
 *
 * States: 0 - ready, 1 - not started, 2 - initializing, 3 - failed with [errorMessage].
 */
abstract class MediationAdapter(val net: String) {

    private var state = 1
    private val initListeners = ArrayList<MediationInitListener>()

    var errorMessage = ""
        private set

    /** The network's app id or SDK key from the settings. */
    var appID = ""

    /** The network's app key from the settings, for the SDKs that take one beside the app id. */
    var appKey = ""

    var userID = ""

    /** eCPM of the network for banner, interstitial and rewarded from the settings. */
    val adTypeECPM = FloatArray(3)

    val settings: AdsSettings get() = CAS.settings

    val contextService: ContextService get() = AppEnvironment

    /** A class of the network's SDK: its absence means the SDK is not in the app. */
    open val networkClass: KClass<*>? get() = null

    open val requiredVersion: String get() = ""

    /** The network's SDK version. */
    open val versionAndVerify: String get() = ""

    open val adapterVersion: String get() = ""

    fun getState(): Int = state

    fun getMetaData(key: String): String? = AdapterManager.metaData?.get(key)

    fun subscribeOnInit(listener: MediationInitListener) {
        synchronized(initListeners) {
            if (!initListeners.contains(listener)) initListeners.add(listener)
        }
    }

    fun initialize() {
        if (state != 1) return
        state = 2
        CASHandler.main {
            try {
                networkClass?.java
                initMain()
            } catch (e: Throwable) {
                onInitialized(false, e.toString())
            }
        }
    }

    /** Starts the network's SDK on the main thread, then calls [onInitialized]. */
    open fun initMain() {
        onInitialized(true, "")
    }

    fun onInitialized(success: Boolean, message: String) {
        CASHandler.post {
            state = if (success) 0 else 3
            errorMessage = message
            if (success) Log.d("CAS", "[$net] Initialized") else warning("Initialization failed: $message")
            val listeners = synchronized(initListeners) {
                val copy = initListeners.toList()
                initListeners.clear()
                copy
            }
            for (listener in listeners) listener.onMediationInitialized(this)
        }
    }

    open fun onDebugModeChanged(value: Boolean) {}

    open fun onMuteAdSoundsChanged(value: Boolean) {}

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent = initBanner(info)

    open fun initBanner(info: MediationInfo): MediationBannerAgent = throw NotImplementedError()

    open fun initInterstitial(info: MediationInfo): MediationAgent = throw NotImplementedError()

    open fun initRewarded(info: MediationInfo): MediationAgent = throw NotImplementedError()

    /**
     * @param type the ad type flag: 1 - banner, 2 - interstitial, 4 - rewarded
     * @return the network's bidder for the type, or null when the network doesn't bid for it
     */
    open fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? = null

    fun warning(message: String) {
        Log.w("CAS", "[$net] $message")
    }
}
