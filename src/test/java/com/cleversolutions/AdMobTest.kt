package com.cleversolutions

import com.cleversolutions.adapters.AdMobAdapter
import com.cleversolutions.adapters.admob.AdmobBiddingUnit
import com.cleversolutions.adapters.admob.AdmobInterstitialAgent
import com.cleversolutions.adapters.admob.handleLoadError
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.bidding.BidRequestBuilder
import com.cleversolutions.internal.mediation.NetData
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobTest {

    private fun lines(adUnit: String, vararg params: String) =
        MobileAds.setMediationLines(adUnit, AEvent::class.java.name, *params)

    @Test
    fun waterfallAgentsLoadAndShow() {
        Nets.showAll(Nets.start("admob", Nets.waterfall("AdMob", "adm_i", "adm_r", "adm_b")),
            "AdMob", AdType.Interstitial, AdType.Rewarded, AdType.Banner)
    }

    @Test
    fun priceLinesBidAndFillsUnderTheFloorEnd() {
        lines("adm_bid", """{"cpm":3,"next":2}""")
        // Mintegral bids 1.0 first: that is the floor of the AdMob unit whose line costs 0.5
        lines("adm_low", """{"cpm":0.5}""")
        val m = Nets.start("admob_bid", """{"providers":[{"net":"AdMob","id":"adm_bid"},
            {"net":"Mintegral","id":"mtg_adm","settings":{"placementId":"p","appId":"app","appKey":"key"}},{"net":"AdMob","id":"adm_low"}],
            "iBid":[0],"rBid":[1,2]}""")
        Nets.showAll(m, "AdMob", AdType.Interstitial)
        assertEquals(2.5, Nets.bidder(m, AdType.Interstitial).getLastPrice(), 0.0)
        Nets.showAll(m, "Mintegral", AdType.Rewarded)
        assertEquals("Price is too low or No Fill", Nets.bidder(m, AdType.Rewarded, 1).error)
    }

    @Test
    fun appOpenAdLoadsAndShows() {
        val activity = startActivity()
        val results = listOf("app_open", "app_open_nofill").map {
            var loaded: String? = null
            val ad = AdMobAdapter.createAppOpenAd(it)
            ad.loadAd(activity, false, object : LoadAdCallback {
                override fun onAdLoaded() { loaded = "loaded" }
                override fun onAdFailedToLoad(error: AdError) { loaded = error.message }
            })
            waitUntil("app open load") { loaded != null }
            val cb = RecordingCallback()
            ad.show(activity, cb, false)
            waitUntil("app open shown") { cb.events.isNotEmpty() }
            "$loaded ${cb.shownNetwork} ${cb.events}"
        }
        assertEquals(listOf("loaded AdMob [shown, closed]", "No Fill null [failed: ${AdError(1001).message}]"), results)
    }

    @Test
    fun loadErrorsMap() {
        val results = listOf(1, 8, 2, 3, 9, 0).map {
            val agent = AdmobInterstitialAgent("adm_err", AdRequest.Builder())
            Nets.fail(agent) { agent.handleLoadError(LoadAdError(it, "m", "d")) }
        }
        assertEquals(listOf("m/6", "m/6", "No connection/3", "No Fill/3", "No Fill/3", "m/3"), results)
    }

    /** Each case: floor, the lines' server parameters, then what each line answers and the bid. */
    @Test
    fun priceSteps() {
        AppEnvironment.initialize(startActivity())
        val cases = listOf(
            listOf(0, """{"cpm":3,"next":2}""") to "[false] 2.5",
            listOf(0, """{"cpm":3}""") to "[false] 3.0",
            listOf(0, """{"cpm":3,"next":2}""", """{"cpm":1}""") to "[false, false] 0.5",
            listOf(0, """{"cpm":4}""", """{"cpm":3}""") to "[false, false] 2.5",
            listOf(0, """{"cpm":4}""", """{"cpm":3,"next":1}""") to "[false, false] 2.0",
            listOf(0, """{"cpm":3,"next":2}""", "-") to "[false, false] 1.5",
            listOf(0, """{"cpm":3,"next":2}""", """{"cpm":3}""") to "[false, false] 2.5",
            listOf(0, "-") to "[false] 500.0",
            listOf(2, """{"cpm":3}""", """{"cpm":1}""") to "[false, true] 0.5"
        )
        for ((case, expected) in cases) {
            val unit = AdmobBiddingUnit(2, NetData("AdMob", "adm_steps", 0, JSONObject()), "adm_steps", AdRequest.Builder())
            unit.bid(BidRequestBuilder(AppEnvironment.context).apply { floor = (case[0] as Int).toDouble() })
            val answers = case.drop(1).map { unit.processPrice(it as String) }
            unit.onLoaded(unit.agent!!)
            assertEquals("$case", expected, "$answers ${unit.cpm}")
        }
    }
}
