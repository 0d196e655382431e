package com.cleversolutions

import android.os.Looper
import com.adcolony.sdk.AdColonyAdView
import com.cleversolutions.adapters.adcolony.AdColonyBannerAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.internal.bidding.CrossMediationUnit
import com.cleversolutions.internal.bidding.DeviceInfo
import java.net.ServerSocket
import java.time.Duration
import localserver.HttpsRouting
import localserver.LocalServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The auction (issue 6) and the myTarget and AdColony OpenRTB units (issue 10) through the stand-in bidder. */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    companion object {
        private lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = LocalServer.start()
            HttpsRouting.install(server.port())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()

        private const val ADMOB = """{"net":"AdMob","id":"a1"}"""
        private const val MYTARGET = """{"net":"myTarget","id":"101","settings":{"sspId":"7"}}"""
        private fun adColony(zone: String) =
            """{"net":"AdColony","id":"$zone","settings":{"sspId":"s1","publisherId":"p1","appId":"app1"}}"""
    }

    private val activity = startActivity()

    /** A manager whose providers are [nets]: Interstitial is the waterfall, iBid the bidders. */
    private fun start(id: String, nets: String, lists: String, type: AdType = AdType.Interstitial): MediationManager {
        server.setSettings("""{"providers":[$nets],$lists}""")
        var ok = false
        val manager = CAS.buildManager().withManagerId(id).withEnabledAdTypes(type)
            .withInitListener { success, _ -> ok = success }.initialize(activity)
        waitUntil("initialized") { ok }
        return manager
    }

    private fun units(manager: MediationManager, type: AdType = AdType.Interstitial) =
        manager.getInternalRef(type, true, AdSize.BANNER)!!.second.map { it as BiddingUnit }

    private fun loadAndShow(manager: MediationManager): RecordingCallback {
        manager.loadInterstitial()
        waitUntil("ready") { manager.isInterstitialReady() }
        val callback = RecordingCallback()
        manager.showInterstitial(activity, callback)
        waitUntil("closed") { "closed" in callback.events }
        return callback
    }

    private fun waitNotice(notice: String) = waitUntil(notice) { notice in server.notices() }

    @Test
    fun bestBidRaisesFloorWinsAndSendsNotices() {
        val manager = start("bid-e2e", "$ADMOB,${adColony("z1")},$MYTARGET",
            """"Interstitial":[0],"iBid":[1,2],"iEcpm":[0.5,0,0]""")
        val (adColony, myTarget) = units(manager)
        val callback = loadAndShow(manager)
        // AdColony bids over floor 0, myTarget over AdColony's 1.0; AdMob's 0.5 is under the floor
        assertEquals(1.0, adColony.cpm, 0.0)
        assertEquals(2.0, myTarget.cpm, 0.0)
        assertEquals(listOf("shown", "closed"), callback.events)
        assertEquals("myTarget", callback.shownNetwork)
        assertFalse(manager.getMediationStatus(AdType.Interstitial)[0].isAdCached)
        waitNotice("/win?price=2&imp=${myTarget.auctionId}")
        waitNotice("/bill?price=2&imp=${myTarget.auctionId}")
        waitNotice("/loss?code=102&imp=${adColony.auctionId}")
    }

    @Test
    fun waterfallAboveBestBidWins() {
        val manager = start("bid-floor", "$ADMOB,$MYTARGET", """"Interstitial":[0],"iBid":[1],"iEcpm":[5,0]""")
        val callback = loadAndShow(manager)
        assertEquals("AdMob", callback.shownNetwork)
        waitNotice("/loss?code=102&imp=${units(manager)[0].auctionId}")
    }

    @Test
    fun noBidAndErrorFailOnlyTheirUnit() {
        // Pangle served through MAX: with no MAX unit to take it, a cross mediation unit that never bids
        val manager = start("bid-nobid", """${adColony("nofill_zone")},$MYTARGET,
            {"net":"Pangle","id":"pg","settings":{"mediation":"max"}}""", """"iBid":[2,0,1]""")
        val (adColony, myTarget, cross) = units(manager)
        assertEquals("myTarget", loadAndShow(manager).shownNetwork)
        assertEquals("NO_BID", adColony.error)
        assertEquals("Failed", adColony.status)
        assertEquals(1.0, myTarget.cpm, 0.0)
        assertEquals("max", (cross as CrossMediationUnit).mediation)
        assertEquals("Cross mediation: max", cross.error)

        val other = start("bid-error", "$ADMOB,$MYTARGET", """"Interstitial":[0],"iBid":[1]""")
        val closed = ServerSocket(0).use { it.localPort }
        HttpsRouting.install(closed)
        try {
            assertEquals("AdMob", loadAndShow(other).shownNetwork)
        } finally {
            HttpsRouting.install(server.port())
        }
        assertTrue(units(other)[0].error, "ConnectException" in units(other)[0].error)
    }

    @Test
    fun expiredBidIsNotShownAndGetsLossNotice() {
        val manager = start("bid-expiry", MYTARGET, """"iBid":[0]""")
        val unit = units(manager)[0]
        manager.loadInterstitial()
        waitUntil("ready") { manager.isInterstitialReady() }
        val expiredImp = unit.auctionId
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        assertFalse(manager.isInterstitialReady())
        val callback = RecordingCallback()
        manager.showInterstitial(activity, callback)
        waitUntil("show failed") { callback.events.isNotEmpty() }
        assertEquals("failed: ", callback.events[0].take(8))

        manager.loadInterstitial()
        waitNotice("/loss?code=103&imp=$expiredImp")
        waitUntil("new bid") { manager.isInterstitialReady() }
    }

    private fun showBanner(id: String, net: String): Pair<MediationManager, CASBannerView> {
        val manager = start(id, net, """"bBid":[0]""", AdType.Banner)
        val banner = CASBannerView(activity, manager)
        val callback = RecordingCallback()
        banner.adCallback = callback
        activity.setContentView(banner)
        banner.loadNextAd()
        waitUntil("banner shown") { "shown" in callback.events }
        assertEquals(units(manager, AdType.Banner)[0].network, callback.shownNetwork)
        return manager to banner
    }

    @Test
    fun wonBannerBidsShownInBannerView() {
        val (manager, banner) = showBanner("bid-adcolony", adColony("z1"))
        assertTrue(units(manager, AdType.Banner)[0].agent is AdColonyBannerAgent)
        assertTrue(banner.getChildAt(0) is AdColonyAdView)
        waitNotice("/win?price=1&imp=${units(manager, AdType.Banner)[0].auctionId}")
        // myTarget's banner bills its win when its view is on screen
        val (other, _) = showBanner("bid-mt-banner", MYTARGET)
        waitNotice("/bill?price=1&imp=${units(other, AdType.Banner)[0].auctionId}")
    }

    @Test
    fun unknownUserIpFailsOpenRtbUnits() {
        val manager = start("bid-noip", "$MYTARGET,${adColony("z1")}", """"iBid":[0,1]""")
        val ip = DeviceInfo.globalIp
        DeviceInfo.globalIp = ""
        try {
            manager.loadInterstitial()
            waitUntil("failed") { units(manager).all { it.status == "Failed" } }
        } finally {
            DeviceInfo.globalIp = ip
        }
        assertEquals(listOf("Ip Address can not be null", "Ip Address can not be empty"), units(manager).map { it.error })
        assertFalse(manager.isInterstitialReady())
    }
}
