package com.cleversolutions.adapters

import com.cleversolutions.adapters.admob.AdMobAppOpenAdapter
import com.cleversolutions.adapters.admob.AdMobBannerAgent
import com.cleversolutions.adapters.admob.AdmobBiddingUnit
import com.cleversolutions.adapters.admob.AdmobInterstitialAgent
import com.cleversolutions.adapters.admob.AdmobRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest

class AdMobAdapter : MediationAdapter("AdMob") {

    override val versionAndVerify: String get() = "21.1.0"

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        AdMobBannerAgent(info.identifier, AdRequest.Builder(), false)

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        AdmobInterstitialAgent(info.identifier, AdRequest.Builder())

    override fun initRewarded(info: MediationInfo): MediationAgent =
        AdmobRewardedAgent(info.identifier, AdRequest.Builder())

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        AdmobBiddingUnit(type, info, info.identifier, AdRequest.Builder())

    companion object {
        /** The app open ad of the AdMob ad unit. */
        @JvmStatic
        fun createAppOpenAd(adUnitId: String): AppOpenAdAdapter =
            AdMobAppOpenAdapter(adUnitId, AdRequest.Builder())
    }
}
