package com.cleversolutions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.google.android.gms.ads.AdView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val callback = RecordingCallback()

    /** A banner view of the manager placed in the activity's layout, with its callback. */
    private fun bannerOf(manager: MediationManager): CASBannerView {
        val banner = CASBannerView(activity, manager)
        banner.adCallback = object : AdCallback by callback {
            override fun onShowFailed(message: String) =
                callback.onShowFailed(if (Looper.myLooper() == Looper.getMainLooper()) message else "$message off main")
        }
        activity.setContentView(banner)
        return banner
    }

    private fun start(id: String, vararg nets: String) = startManager(id, settingsJson(*nets), activity)

    @Test
    fun bannerShowsNetworkViewAndRefreshesAfterReattach() {
        val manager = start("bn_view", "AdMob:bn_v_nofill", "Pangle:bn_v_pangle")
        val banner = bannerOf(manager)
        banner.loadNextAd()
        waitUntil("banner shown") { banner.childCount == 1 }
        val first = banner.getChildAt(0)
        assertSame((manager.getMediationStatus(AdType.Banner)[1] as MediationBannerAgent).view, first)
        assertEquals(listOf("shown"), callback.events)
        assertEquals("Pangle", callback.shownNetwork)
        assertEquals(listOf("Failed", "Ready"), statuses(manager, AdType.Banner))

        // Out of the layout and back, as when the app changes screens: the refresh starts again
        val parent = banner.parent as ViewGroup
        parent.removeView(banner)
        parent.addView(banner)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CAS.settings.bannerRefreshInterval.toLong()))
        waitUntil("banner refreshed") { banner.childCount == 1 && banner.getChildAt(0) !== first }
        assertEquals(listOf("shown", "shown"), callback.events)
    }

    /** The refresh disposes the shown AdMob view; the screen comes back before the next one loads. */
    @Test
    fun disposedBannerResumesWhenTheViewComesBack() {
        CAS.settings.bannerRefreshInterval = 20
        val banner = bannerOf(start("bn_resume", "AdMob:bn_r_admob"))
        banner.loadNextAd()
        waitUntil("banner shown") { banner.childCount == 1 }
        val worker = CountDownLatch(1)
        CASHandler.post { worker.await() }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            val parent = banner.parent as ViewGroup
            parent.removeView(banner)
            parent.addView(banner)
        } finally {
            worker.countDown()
            CAS.settings.bannerRefreshInterval = 30
        }
        waitUntil("banner refreshed") { callback.events.size == 2 }
    }

    @Test
    fun mediumRectangleLoadsThatSize() {
        val manager = start("bn_mrec", "AdMob:bn_m_admob", "Pangle:bn_m_pangle")
        manager.setBannerSize(AdSize.MEDIUM_RECTANGLE)
        val banner = bannerOf(manager)
        assertEquals(AdSize.MEDIUM_RECTANGLE, banner.size)
        banner.loadNextAd()
        waitUntil("banner shown") { banner.childCount == 1 }
        val adView = banner.getChildAt(0) as AdView
        assertSame(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, adView.adSize)
        assertEquals(AdSize.MEDIUM_RECTANGLE.heightPixels(activity), adView.layoutParams.height)
    }

    @Test
    fun emptyAndDisabledBannersReportTheError() {
        val manager = start("bn_empty", "AdMob:bn_e_nofill", "Pangle:bn_e_nofill")
        val banner = bannerOf(manager)
        banner.loadNextAd()
        waitUntil("empty") { callback.events.isNotEmpty() }
        assertEquals(listOf("failed: ${AdError(3).message}"), callback.events)
        assertEquals(0, banner.childCount)

        manager.setEnabled(AdType.Banner, false)
        banner.loadNextAd()
        waitUntil("disabled") { callback.events.size == 2 }
        assertEquals("failed: ${AdError(1002).message}", callback.events[1])
        assertEquals(0, banner.childCount)
    }

    @Test
    fun lastPageAdShowsWhenNoNetworkFillsAndOpensItsUrl() {
        val manager = start("bn_last", "AdMob:bn_l_nofill", "Pangle:bn_l_nofill")
        manager.lastPageAdContent = LastPageAdContent("Headline", "Text", "")
        assertNull(manager.lastPageAdContent)
        val content = LastPageAdContent("Headline", "Text", "https://example.com/app")
        manager.lastPageAdContent = content

        val banner = bannerOf(manager)
        banner.loadNextAd()
        waitUntil("shown, then shown again when the waterfall failed") { callback.events.size == 2 }
        assertEquals(listOf("Failed", "Failed"), statuses(manager, AdType.Banner))
        repeat(3) { syncWorker() }
        assertEquals(listOf("shown", "shown"), callback.events)
        assertEquals("LastPageAd", callback.shownNetwork)
        val view = banner.getChildAt(0) as ViewGroup
        assertEquals(listOf("Headline", "Text"), (0 until view.childCount).map { (view.getChildAt(it) as TextView).text })

        view.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(content.destinationURL), intent.data)
        assertEquals("clicked", callback.events.last())
    }
}
