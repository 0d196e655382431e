package com.cleversolutions.ads.android

import android.location.Location
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.internal.MediationBuilder
import com.cleversolutions.internal.mediation.AdapterManager

/**
 * The SDK's entry: settings, targeting options and the start of a mediation manager.
 */
object CAS {

    class TargetingOptions {
        /** 0 - unknown, 1 - male, 2 - female */
        var gender = 0
        var age = 0
        var location: Location? = null
    }

    private class SettingsData : AdsSettings {
        override var bannerRefreshInterval = 30
        override var interstitialInterval = 0
        override var taggedAudience = 0
        override var userConsent = 0
        override var ccpaStatus = 0
        override var mutedAdSounds = false
            set(value) {
                field = value
                AdapterManager.forEachStarted { it.onMuteAdSoundsChanged(value) }
            }
        override var debugMode = false
            set(value) {
                field = value
                AdapterManager.forEachStarted { it.onDebugModeChanged(value) }
            }
        override var testDeviceIDs: Set<String> = emptySet()
    }

    private val targetingOptions = TargetingOptions()

    @JvmStatic
    val settings: AdsSettings = SettingsData()

    @JvmStatic
    fun getTargetingOptions(): TargetingOptions = targetingOptions

    @JvmStatic
    fun getSDKVersion(): String = "2.9.5"

    /** Starts building a mediation manager: set it up, then call [MediationBuilder.initialize]. */
    @JvmStatic
    fun buildManager(): MediationBuilder = MediationBuilder()
}
