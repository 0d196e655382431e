package com.cleversolutions

import com.applovin.impl.sdk.c.a_2
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinPrivacySettings as Privacy
import com.cleversolutions.adapters.AppLovinAdapter
import com.cleversolutions.adapters.MAXAdapter
import com.cleversolutions.adapters.applovin.AppLovinBiddingUnit
import com.cleversolutions.adapters.applovin.AppLovinErrorMapper
import com.cleversolutions.adapters.applovin.AppLovinInterstitialAgent
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.NetData
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {

    private fun agent() = AppLovinInterstitialAgent("al_err", AppLovinSdk.getInstance("k", AppLovinSdkSettings(null), null))

    @Test
    fun zoneAdsLoadAndShow() {
        Nets.showAll(Nets.start("applovin", Nets.waterfall("AppLovin", "al_i", "al_r", "al_b")),
            "AppLovin", AdType.Interstitial, AdType.Rewarded, AdType.Banner)
    }

    @Test
    fun maxUnitBidsByLoadingAndItsWonAdShows() {
        // The AppLovin entry served through MAX is taken by the MAX unit, not left to a cross mediation unit
        val m = Nets.start("max", """{"providers":[{"net":"MAX","id":"max_i"},
            {"net":"AppLovin","id":"al_via_max","settings":{"mediation":"max"}},{"net":"MAX","id":"max_r"}],
            "iBid":[0,1],"rBid":[2]}""")
        Nets.showAll(m, "AppLovin", AdType.Interstitial, AdType.Rewarded)
        val units = m.getInternalRef(AdType.Interstitial, true, null)!!.second
        val unit = units.single() as AppLovinBiddingUnit
        assertEquals("AppLovin 2.0 al_via_max", "${unit.demandSource} ${unit.getLastPrice()} ${unit.agent?.identifier}")
        val sdk = (AdapterManager.findAdapter("MAX") as MAXAdapter).sdk
        assertEquals("max -1", "${sdk.mediationProvider} ${sdk.coreSdk.K().a(a_2.M)}")
    }

    @Test
    fun startedSdkFollowsChangedSettings() {
        Nets.start("applovin_settings", Nets.waterfall("AppLovin", "al_s"))
        val adapter = AdapterManager.findAdapter("AppLovin") as AppLovinAdapter
        waitUntil("started") { adapter.getState() == 0 }
        try {
            CAS.settings.mutedAdSounds = true
            CAS.settings.debugMode = true
            assertEquals("true true", "${adapter.sdk.settings.isMuted} ${adapter.sdk.settings.isVerboseLoggingEnabled}")
        } finally {
            CAS.settings.mutedAdSounds = false
            CAS.settings.debugMode = false
        }
        assertEquals("false false", "${adapter.sdk.settings.isMuted} ${adapter.sdk.settings.isVerboseLoggingEnabled}")
    }

    @Test
    fun initMainSetsPrivacyAndTargeting() {
        AppEnvironment.initialize(startActivity())
        val s = CAS.settings
        val t = CAS.getTargetingOptions()
        val meta = AdapterManager.metaData
        try {
            s.mutedAdSounds = true
            s.testDeviceIDs = setOf("dev")
            t.gender = 1
            t.age = 30
            // consent, CCPA, audience and meta-data -> consent, do not sell, age restricted
            val cases = listOf(
                listOf(1, 1, 1, null) to "true true true",
                listOf(2, 2, 2, null) to "false false false",
                listOf(1, 1, 2, mapOf("AL_gdpr" to "0", "AL_ccpa" to "0")) to "false false false"
            )
            for ((case, expected) in cases) {
                s.userConsent = case[0] as Int
                s.ccpaStatus = case[1] as Int
                s.taggedAudience = case[2] as Int
                @Suppress("UNCHECKED_CAST")
                AdapterManager.metaData = case[3] as Map<String, String>?
                val adapter = AppLovinAdapter()
                adapter.userID = "user"
                adapter.initMain()
                waitUntil("initialized") { adapter.getState() == 0 }
                assertEquals("$case", expected,
                    "${Privacy.hasUserConsent()} ${Privacy.isDoNotSell()} ${Privacy.isAgeRestrictedUser()}")
                val sdk = adapter.sdk
                assertEquals("true [dev] user MALE ${Calendar.getInstance().get(Calendar.YEAR) - 30}",
                    "${sdk.settings.isMuted} ${sdk.settings.testDeviceAdvertisingIds} ${sdk.userIdentifier} " +
                            "${sdk.targetingData.gender} ${sdk.targetingData.yearOfBirth}")
            }
        } finally {
            s.mutedAdSounds = false
            s.testDeviceIDs = emptySet()
            s.userConsent = 0
            s.ccpaStatus = 0
            s.taggedAudience = 0
            t.gender = 0
            t.age = 0
            AdapterManager.metaData = meta
        }
    }

    @Test
    fun zoneLoadErrorsMap() {
        val results = listOf(-200, 204, -1009, -7, -22, -800, 5).map {
            val agent = agent()
            Nets.fail(agent) { AppLovinErrorMapper.reportLoadError(agent, it) }
        }
        assertEquals(listOf("Device memory may be out of space/3", "No Fill/3", "No connection/3",
            "Invalid configuration/6", "Not initialized/3", "Invalid response or wrong OS/3", "UNSPECIFIED_ERROR 5/3"),
            results)
    }

    @Test
    fun maxLoadErrorsMap() {
        val unit = AppLovinBiddingUnit(2, NetData("MAX", "max_err", 0, JSONObject()), "max_err", MAXAdapter())
        val results = listOf(null, MaxError(-1000, "m", "AppLovin"), MaxError(204, "m", null), MaxError(5, "m", null))
            .map {
                val agent = agent()
                Nets.fail(agent) { unit.handleError(agent, it) }
            }
        assertEquals(listOf("No Fill/3", "m/3", "No Fill/3", "m/3"), results)
    }
}
