package com.cleversolutions

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemoModeTest {

    @Test
    fun demoManagerLoadsAndShowsInterstitial() {
        val activity = startActivity()
        var initialized: Pair<Boolean, String?>? = null
        val manager = CAS.buildManager()
            .withManagerId("demo")
            .withEnabledAdTypes(AdType.Interstitial)
            .withTestAdMode(true)
            .withInitListener { success, error -> initialized = success to error }
            .initialize(activity)
        waitUntil("initialized") { initialized != null }
        assertEquals(true to null, initialized)

        manager.loadInterstitial()
        waitUntil("interstitial ready") { manager.isInterstitialReady() }

        val callback = RecordingCallback()
        manager.showInterstitial(activity, callback)
        waitUntil("closed") { "closed" in callback.events }
        assertEquals(listOf("shown", "closed"), callback.events)
        assertEquals("AdMob", callback.shownNetwork)
        assertFalse(manager.isFullscreenAdVisible())
    }
}
