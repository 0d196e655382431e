package com.cleversolutions

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.SettingsStorage
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.AdapterManager
import java.time.Duration
import localserver.HttpsRouting
import localserver.LocalServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    companion object {
        private lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = LocalServer.start()
            HttpsRouting.install(server.port())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()

        private const val SETTINGS = """{"providers":[{"net":"AdMob","id":"a1"},{"net":"Pangle","id":"p1"},
            {"net":"IronSource","id":"i1","settings":{"appId":"k"}}],"Interstitial":[1,0],"Rewarded":[2],
            "banner_refresh":45,"inter_delay":7,"userCountry":"DEU","appName":"Remote App"}"""
    }

    private val activity = startActivity()
    private var heard = ArrayList<Pair<Boolean, String?>>()

    private fun start(id: String): MediationManager = CAS.buildManager().withManagerId(id)
        .withInitListener { ok, error -> heard.add(ok to error) }.initialize(activity)

    private fun order(manager: MediationManager, type: AdType = AdType.Interstitial) =
        manager.getMediationOrder(type).map { it.net }

    @Test
    fun remoteSettingsCreateMediationThenCacheServesSameId() {
        val refresh = CAS.settings.bannerRefreshInterval
        val interval = CAS.settings.interstitialInterval
        try {
            DeviceInfo.globalIp = ""
            server.setSettings(SETTINGS)
            val manager = start("init-remote")
            waitUntil("initialized") { heard.isNotEmpty() }
            assertEquals(listOf(true to null), heard)
            assertEquals(listOf("Pangle", "AdMob"), order(manager))
            assertEquals(listOf("IronSource"), order(manager, AdType.Rewarded))
            for (net in listOf("AdMob", "Pangle", "IronSource")) assertNotNull(AdapterManager.findAdapter(net))
            assertEquals("k", AdapterManager.findAdapter("IronSource")!!.appID)
            assertEquals(45, CAS.settings.bannerRefreshInterval)
            assertEquals(7, CAS.settings.interstitialInterval)
            assertEquals("127.0.0.1", DeviceInfo.globalIp)
            assertEquals("DEU", DeviceInfo.country)
            assertEquals("Remote App", DeviceInfo.appName)

            // The service now fails: a second manager with the same id starts from the cache at once
            server.setSettings(null)
            heard.clear()
            val second = start("init-remote")
            waitUntil("initialized from cache") { heard.isNotEmpty() }
            assertEquals(listOf(true to null), heard)
            assertEquals(listOf("Pangle", "AdMob"), order(second))
        } finally {
            CAS.settings.bannerRefreshInterval = refresh
            CAS.settings.interstitialInterval = interval
        }
    }

    @Test
    fun disableServerUpdateMetaDataSkipsService() {
        server.setSettings(SETTINGS)
        activity.application.applicationInfo.metaData = Bundle().apply { putString("disableServerUpdate", "1") }
        val manager = start("init-meta")
        waitUntil("initialized") { heard.isNotEmpty() }
        assertEquals(listOf(true to null), heard)
        assertEquals(emptyList<String>(), order(manager))
    }

    @Test
    fun noNetworkReportedThenMediationCreatedWhenNetworkBack() {
        val manager = activity.application.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        server.setSettings(SETTINGS)
        start("init-offline")
        waitUntil("no network") { heard.isNotEmpty() }
        assertEquals(listOf(false to "No network"), heard)

        connectivity.setActiveNetworkInfo(network)
        afterRetry()
        assertEquals(listOf(false to "No network", true to null), heard)
    }

    @Test
    fun invalidAnswerRetriesWithStaleCache() {
        // Settings cached long ago: not actual, so the service is asked
        activity.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE).edit()
            .putString("settings_init-stale", """{"providers":[{"net":"AdMob","id":"old"}],"Interstitial":[0]}""")
            .putLong("settings_time_init-stale", 1L).commit()
        server.setSettings("{}")
        val manager = start("init-stale")
        Thread.sleep(500) // the service answers
        afterRetry()
        assertEquals(listOf(true to null), heard)
        assertEquals(listOf("AdMob"), order(manager))
        assertEquals("old", manager.getMediationOrder(AdType.Interstitial)[0].identifier)
        // The invalid answer is not cached
        assertEquals(false, SettingsStorage.loadSettings(activity, "init-stale").actual)
    }

    /** Lets the worker's 10 s settings retry run without waiting 10 real seconds. */
    private fun afterRetry() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil("retry") { heard.lastOrNull()?.first == true }
    }
}
