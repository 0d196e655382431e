package com.cleversolutions

import android.app.Activity
import com.cleversolutions.adapters.inmobi.InMobiInterstitialAgent
import com.cleversolutions.adapters.inmobi.createCoppaExtras
import com.cleversolutions.adapters.inmobi.toBiddingError
import com.cleversolutions.adapters.ironsource.IronSourceDemandOnlyListener
import com.cleversolutions.adapters.mintegral.toBiddingError
import com.cleversolutions.adapters.pangle.PangleErrorHandler
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.SettingsStorage
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode.*
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Shared by the network tests: a manager started the app's way from settings in the cache. */
internal object Nets {
    lateinit var activity: Activity

    fun start(id: String, json: String): MediationManager {
        activity = startActivity()
        CAS.settings.interstitialInterval = 0
        return startManager(id, json, activity)
    }

    /** Settings with the waterfall entries of interstitial, rewarded and banner, in that order. */
    fun waterfall(net: String, vararg ids: String) =
        """{"providers":[${ids.joinToString { """{"net":"$net","id":"$it","settings":{"appId":"app"}}""" }}],"Interstitial":[0],"Rewarded":[1],"Banner":[2]}"""

    fun show(m: MediationManager, type: AdType): RecordingCallback {
        val cb = RecordingCallback()
        when (type) {
            AdType.Banner -> CASBannerView(activity, m).apply { adCallback = cb; activity.setContentView(this) }.loadNextAd()
            AdType.Rewarded -> m.loadRewardedAd()
            else -> m.loadInterstitial()
        }
        if (type == AdType.Banner) waitUntil("banner") { cb.events.isNotEmpty() }
        else {
            val r = type == AdType.Rewarded
            waitUntil("$type ready") { if (r) m.isRewardedAdReady() else m.isInterstitialReady() }
            if (r) m.showRewardedAd(activity, cb) else m.showInterstitial(activity, cb)
            waitUntil("$type closed") { cb.events.any { it == "closed" || it.startsWith("failed") } }
        }
        return cb
    }

    /** Shows each type and checks what the app hears, and from which network. */
    fun showAll(m: MediationManager, net: String, vararg types: AdType) = types.forEach {
        val cb = show(m, it)
        val expected = when (it) {
            AdType.Banner -> "[shown]"
            AdType.Rewarded -> "[shown, completed, closed]"
            else -> "[shown, closed]"
        }
        assertEquals("$it", "$net $expected", "${cb.shownNetwork} ${cb.events}")
    }

    fun bidder(m: MediationManager, type: AdType, i: Int = 0) =
        m.getInternalRef(type, true, null)!!.second[i] as BiddingUnit

    /** The error and status that the agent ends with after the failure that [report] reports. */
    fun fail(agent: MediationAgent, report: () -> Unit): String {
        agent.setStatus(2)
        report()
        waitUntil("failed") { agent.getCurrStatus() != 2 }
        return "${agent.error}/${agent.getCurrStatus()}"
    }
}

@RunWith(RobolectricTestRunner::class)
class NetworksTest {

    @Test
    fun inMobiBidsByPreloadAndLoadsTheWonAd() {
        val m = Nets.start("inmobi", """{"providers":[{"net":"InMobi","id":"7001"},{"net":"InMobi","id":"7002"},
            {"net":"InMobi","id":"7003"}],"iBid":[0],"Rewarded":[1],"Banner":[2]}""")
        val cb = Nets.show(m, AdType.Interstitial)
        assertEquals("InMobi [shown, completed, closed]", "${cb.shownNetwork} ${cb.events}")
        val unit = Nets.bidder(m, AdType.Interstitial)
        assertEquals("InMobi 1.0", "${unit.demandSource} ${unit.getLastPrice()}")
        Nets.showAll(m, "InMobi", AdType.Rewarded, AdType.Banner)
    }

    @Test
    fun ironSourceInstancesLoadAndShow() {
        Nets.showAll(Nets.start("ironsource", Nets.waterfall("IronSource", "is_i", "is_r")),
            "IronSource", AdType.Interstitial, AdType.Rewarded)
    }

    @Test
    fun mintegralLoadsTheWonAdFromItsToken() {
        val m = Nets.start("mintegral", """{"providers":[{"net":"Mintegral","id":"mtg_u","settings":{"placementId":"p","appId":"app","appKey":"key"}}],
            "bBid":[0],"iBid":[0],"rBid":[0]}""")
        Nets.showAll(m, "Mintegral", AdType.Interstitial, AdType.Rewarded, AdType.Banner)
        assertEquals(1.0, Nets.bidder(m, AdType.Rewarded).getLastPrice(), 0.0)
    }

    @Test
    fun pangleAgentsLoadAndShow() {
        Nets.showAll(Nets.start("pangle", Nets.waterfall("Pangle", "pg_i", "pg_r", "pg_b")),
            "Pangle", AdType.Interstitial, AdType.Rewarded, AdType.Banner)
    }

    @Test
    fun inMobiStatusCodesAndCoppa() {
        val errors = listOf(null, NO_FILL, NETWORK_UNREACHABLE, REPETITIVE_LOAD, CONFIGURATION_ERROR, NO_ERROR)
            .map { (it?.let { InMobiAdRequestStatus(it) }).toBiddingError().toString() }
        assertEquals(listOf("No Fill (3)", "No Fill (3)", "NETWORK_UNREACHABLE (2)",
            "REPETITIVE_LOAD (2)", "CONFIGURATION_ERROR (6)", "NO_ERROR (0)"), errors)
        val agent = InMobiInterstitialAgent(1, null)
        val audience = CAS.settings.taggedAudience
        try {
            val extras = (0..2).map { CAS.settings.taggedAudience = it; createCoppaExtras(agent) }
            assertEquals(listOf(null, mapOf("coppa" to "1"), mapOf("coppa" to "0")), extras)
        } finally {
            CAS.settings.taggedAudience = audience
        }
    }

    @Test
    fun ironSourceErrorCodes() {
        val listener = IronSourceDemandOnlyListener()
        val results = listOf(524, 604, 520, 600, 1057, 509, 501, 999).map {
            val agent = listener.createAgent("is_err", 2)
            Nets.fail(agent) { listener.onInterstitialAdLoadFailed("is_err", IronSourceError(it, "m")) }
        }
        assertEquals(listOf("Reached cap limit/3", "Frequency capped/3", "No Internet/3", "Not initialized/3",
            "Expired ads/3", "No Fill/3", "m/6", "m Code: 999/3"), results)
    }

    @Test
    fun mintegralErrorMessages() {
        val errors = listOf(null, "load no ad", "init error", "Network Exception", "EXCEPTION_APP_NOT_FOUND", "x")
            .map { it.toBiddingError().toString() }
        assertEquals(listOf("No Fill (3)", "No Fill (3)", "init error (0)", "No connection (2)",
            "EXCEPTION_APP_NOT_FOUND (6)", "x (0)"), errors)
    }

    @Test
    fun pangleErrorCodes() {
        val results = listOf(20001, -11, -2, -1, 104, 40029, 7).map {
            val agent = PangleInterstitialAgent("pg_err", null)
            Nets.fail(agent) { PangleErrorHandler.handleError(agent, it, "m") }
        }
        assertEquals(listOf("No Fill/3", "m/3", "No connection/3", "m/6", "m/6", "m/6", "m Code: 7/3"), results)
    }
}
