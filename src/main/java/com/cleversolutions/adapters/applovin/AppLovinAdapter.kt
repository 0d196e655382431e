/*
 * Configures and starts the AppLovin SDK for mediation. initMain applies privacy flags from
 * metadata or settings, builds AppLovinSdkSettings, creates the SDK instance into sdk, sets the
 * user ID and targeting, then calls initializeSdk with this adapter as listener. onSdkInitialized
 * reports success back. usesBidZones must be filled before initMain for its zones to reach the
 * SDK.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.adapters.MAXAdapter
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import java.util.Calendar
import kotlin.reflect.KClass

open class AppLovinAdapter(net: String) : MediationAdapter(net),
    AppLovinSdk.SdkInitializationListener {

    override val networkClass: KClass<*>
        get() = AppLovinFullscreenActivity::class

    override val requiredVersion = "11.4.4"

    override val versionAndVerify: String
        get() = AppLovinSdk.VERSION

    override val adapterVersion = "11.4.4.0"

    /**
     * Assigned in initMain; the debug and mute callbacks below throw
     * UninitializedPropertyAccessException if they run before it.
     */
    lateinit var sdk: AppLovinSdk

    val usesBidZones: MutableList<String> = ArrayList()

    override fun onDebugModeChanged(value: Boolean) {
        sdk.settings.setVerboseLogging(value)
    }

    override fun onMuteAdSoundsChanged(value: Boolean) {
        sdk.settings.setMuted(value)
    }

    override fun initMain() {
        // An empty appID takes a fallback key, and the first key is chosen when taggedAudience is
        // 2.
        if (appID.isEmpty()) {
            // Fallback SDK key when no app ID is configured
            appID = if (settings.taggedAudience == 2)
                "YOUR_APPLOVIN_SDK_KEY_NOT_CHILDREN"
            else "YOUR_APPLOVIN_SDK_KEY"
        }
        val isMAX = this is MAXAdapter
        // MAX adapters use the activity from contextService, while others use the plain context.
        val context = if (isMAX) contextService.activity else contextService.context
        // Apply privacy settings
        val gdpr = getMetaData("AL_gdpr")
        // Metadata wins: "1" grants consent and any other value denies it. Without metadata,
        // userConsent 0 leaves consent unset, 1 grants it and other values deny it.
        if (gdpr != null) {
            AppLovinPrivacySettings.setHasUserConsent(gdpr == "1", context)
        } else {
            val consent = settings.userConsent
            if (consent != 0) {
                AppLovinPrivacySettings.setHasUserConsent(
                    consent == 1, context
                )
            }
        }
        val ccpa = getMetaData("AL_ccpa")
        // Metadata other than "0" sets do-not-sell. Without metadata, ccpaStatus 0 leaves it
        // unset, 2 clears it and other values set it.
        if (ccpa != null) {
            AppLovinPrivacySettings.setDoNotSell(ccpa != "0", context)
        } else {
            val status = settings.ccpaStatus
            if (status != 0) {
                AppLovinPrivacySettings.setDoNotSell(status != 2, context)
            }
        }
        // Only taggedAudience 1 or 2 touches the age flag, and other values leave it as it was.
        if (settings.taggedAudience == 1) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context)
        } else if (settings.taggedAudience == 2) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)
        }
        // Create network settings and set muted if necessary.
        val adSettings = AppLovinSdkSettings(context)
        adSettings.setMuted(settings.mutedAdSounds)
        if (settings.debugMode) adSettings.setVerboseLogging(true)
        if (settings.testDeviceIDs.isNotEmpty()) adSettings.setTestDeviceAdvertisingIds(
            settings.testDeviceIDs.toList()
        )

        // Create the AppLovin SDK instance and initialize it.
        if (usesBidZones.isNotEmpty()) {
            adSettings.setInitializationAdUnitIds(usesBidZones)
        }
        val sdk = AppLovinSdk.getInstance(appID, adSettings, context)
        this.sdk = sdk

        // Let AppLovin know that we are expecting MAX mediation implementation
        if (isMAX || getMetaData("AL_max") == "1") {
            sdk.setMediationProvider("max")
        }

        // Save user ID
        if (userID.isNotEmpty()) sdk.setUserIdentifier(userID)

        // Set basic targeting options (applies to all ad requests)
        val data = sdk.targetingData
        val targeting = CAS.getTargetingOptions()
        when (targeting.gender) {
            1 -> data.setGender(AppLovinGender.MALE)
            2 -> data.setGender(AppLovinGender.FEMALE)
        }
        try {
            // Birth year is the current calendar year minus the age, so age 30 gives the year 30
            // years back. Ages of 0 or less are skipped, and any failure only logs a warning.
            if (targeting.age > 0) data.setYearOfBirth(
                Calendar.getInstance().get(Calendar.YEAR) - targeting.age
            )
        } catch (ex: Throwable) {
            warning(ex.toString())
        }
        // Initialize AppLovin SDK
        sdk.initializeSdk(this)
    }

    override fun onSdkInitialized(sdkConfig: AppLovinSdkConfiguration) {
        // Success is always reported with an empty message, and the configuration object is not
        // read.
        onInitialized(true, "")
    }
}
