package com.cleversolutions

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.SettingsStorage
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings of "Net:id[:lvl]" entries: banner and interstitial list the first two, rewarded [rewarded]. */
internal fun settingsJson(vararg nets: String, rewarded: String = "0,1"): String {
    val providers = nets.joinToString(",") {
        val p = it.split(":")
        """{"net":"${p[0]}","id":"${p[1]}","lvl":${p.getOrElse(2) { "0" }}}"""
    }
    return """{"providers":[$providers],"Banner":[0,1],"Interstitial":[0,1],"Rewarded":[$rewarded]}"""
}

/** Waits until the SDK's worker has run what was posted to it before, idling the main looper. */
internal fun syncWorker() {
    var done = false
    CASHandler.post { done = true }
    waitUntil("worker") { done }
}

internal fun statuses(manager: MediationManager, type: AdType) = manager.getMediationStatus(type).map { it.status }

/** Never answers a request: the AdMob line of it times out. */
class SilentEvent : CustomEvent {
    override fun requestBannerAd(context: Context, serverParameter: String, listener: CustomEventListener) {}
    override fun requestFullScreenAd(context: Context, p: String, rewarded: Boolean, listener: CustomEventListener) {}
    override fun showAd(callback: MediationAdCallback) {}
}

@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {

    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity: Activity = controller.get()

    private fun start(id: String, vararg nets: String, rewarded: String = "0,1") =
        startManager(id, settingsJson(*nets, rewarded = rewarded), activity)

    private fun recordLoads(manager: MediationManager): List<String> {
        val events = CopyOnWriteArrayList<String>()
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) { events.add("loaded $type") }
            override fun onAdFailedToLoad(type: AdType, error: String?) { events.add("failed $type: $error") }
        })
        return events
    }

    private fun recordStatuses(manager: MediationManager): List<String> {
        val events = CopyOnWriteArrayList<String>()
        manager.onStatusChanged.add(object : AdStatusListener {
            override fun onAdStatusChanged(status: AdStatusHandler) { events.add("${status.network} ${status.status}") }
        })
        return events
    }

    private fun show(manager: MediationManager, rewarded: Boolean = false): RecordingCallback {
        val callback = RecordingCallback()
        if (rewarded) manager.showRewardedAd(activity, callback) else manager.showInterstitial(activity, callback)
        waitUntil("show ends") { "closed" in callback.events || callback.events.any { it.startsWith("failed") } }
        return callback
    }

    @Test
    fun interstitialFallsThroughNoFillShowsThenKeepsInterval() {
        val manager = start("fs_inter", "AdMob:fs_i_nofill", "Pangle:fs_i_pangle")
        val loads = recordLoads(manager)
        val heard = recordStatuses(manager)
        manager.loadInterstitial()
        waitUntil("loaded") { loads.isNotEmpty() }
        assertEquals(listOf("loaded Interstitial"), loads)
        assertTrue(manager.isInterstitialReady())
        assertEquals(listOf("AdMob", "Pangle"), manager.getMediationOrder(AdType.Interstitial).map { it.net })
        assertEquals(listOf("Failed", "Ready"), statuses(manager, AdType.Interstitial))
        assertTrue(heard.containsAll(listOf("AdMob Loading", "AdMob Failed", "Pangle Loading", "Pangle Ready")))

        val callback = RecordingCallback()
        var visibleWhileShown = false
        manager.showInterstitial(activity, object : AdCallback by callback {
            override fun onShown(ad: AdStatusHandler) {
                visibleWhileShown = manager.isFullscreenAdVisible()
                callback.onShown(ad)
            }
        })
        waitUntil("closed") { "closed" in callback.events }
        assertEquals(listOf("shown", "closed"), callback.events)
        assertEquals("Pangle", callback.shownNetwork)
        assertTrue(visibleWhileShown)
        assertFalse(manager.isFullscreenAdVisible())

        assertEquals(listOf("failed: ${AdError(1001).message}"), show(manager).events)

        val interval = CAS.settings.interstitialInterval
        CAS.settings.interstitialInterval = 60
        try {
            manager.loadInterstitial()
            waitUntil("loaded again") { loads.size == 2 }
            assertFalse(manager.isInterstitialReady())
            assertEquals(listOf("failed: ${AdError(1004).message}"), show(manager).events)
        } finally {
            CAS.settings.interstitialInterval = interval
        }
    }

    @Test
    fun timedOutNetworkPassesToTheNext() {
        MobileAds.setMediationLines("fs_t_silent", SilentEvent::class.java.name, "line")
        val manager = start("fs_timeout", "AdMob:fs_t_silent", "Pangle:fs_t_pangle")
        manager.loadInterstitial()
        waitUntil("AdMob loading") { statuses(manager, AdType.Interstitial) == listOf("Loading") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil("ready") { manager.isInterstitialReady() }
        // No show here: the idled clock would hold the interval against other tests' shows
        assertEquals(listOf("Timeout", "Ready"), statuses(manager, AdType.Interstitial))
    }

    @Test
    fun rewardedByPriorityCompletesBeforeClosed() {
        val manager = start("fs_rewarded", "AdMob:fs_r_admob", "Pangle:fs_r_pangle:1")
        val heard = recordStatuses(manager)
        manager.loadRewardedAd()
        waitUntil("ready") { manager.isRewardedAdReady() }
        assertEquals("Pangle Loading", heard.first { it.endsWith("Loading") })
        assertEquals(listOf("shown", "completed", "closed"), show(manager, rewarded = true).events)
    }

    @Test
    fun allFailAndDisabledTypeReachTheListeners() {
        val manager = start(
            "fs_fail", "AdMob:fs_f_nofill", "Pangle:fs_f_nofill", "AdMob:fs_f_admob", "Pangle:fs_f_pangle",
            rewarded = "2,3"
        )
        val loads = recordLoads(manager)
        manager.loadInterstitial()
        waitUntil("failed") { loads.isNotEmpty() }
        assertEquals(listOf("failed Interstitial: ${AdError(3).message}"), loads)

        manager.setEnabled(AdType.Rewarded, false)
        manager.loadRewardedAd()
        waitUntil("disabled") { loads.size == 2 }
        assertEquals("failed Rewarded: ${AdError(1002).message}", loads[1])
        assertTrue(manager.getMediationStatus(AdType.Rewarded).isEmpty())

        manager.setEnabled(AdType.Rewarded, true)
        waitUntil("rewarded ready") { manager.isRewardedAdReady() }
    }

    @Test
    fun ignoredNetworkIsSkipped() {
        val manager = start("fs_ignore", "AdMob:fs_g_admob", "Pangle:fs_g_pangle")
        val heard = recordStatuses(manager)
        manager.loadInterstitial()
        waitUntil("ready") { manager.isInterstitialReady() }
        val admob = manager.getMediationStatus(AdType.Interstitial).single()
        admob.toggleIgnoreMode()
        assertEquals("Ignored", admob.status)
        assertTrue("AdMob Ignored" in heard)
        assertFalse(manager.isInterstitialReady())

        manager.loadInterstitial()
        waitUntil("ready again") { manager.isInterstitialReady() }
        assertEquals("Pangle", show(manager).shownNetwork)
    }

    @Test
    fun appReturnShowsInterstitialUnlessSkippedOrDisabled() {
        val manager = start("fs_return", "AdMob:fs_a_admob", "Pangle:fs_a_pangle")
        val callback = RecordingCallback()
        manager.enableAppReturnAds(callback)
        waitUntil("ready") { manager.isInterstitialReady() }
        val returnToApp = {
            controller.pause().stop().restart().resume()
            syncWorker()
            shadowOf(Looper.getMainLooper()).idle()
        }

        manager.skipNextAppReturnAds()
        syncWorker()
        returnToApp()
        assertTrue(callback.events.isEmpty())

        returnToApp()
        waitUntil("closed") { "closed" in callback.events }
        assertEquals(listOf("shown", "closed"), callback.events)

        manager.disableAppReturnAds()
        manager.loadInterstitial()
        waitUntil("ready again") { manager.isInterstitialReady() }
        returnToApp()
        syncWorker()
        assertEquals(2, callback.events.size)
        assertTrue(manager.isInterstitialReady())
    }
}
