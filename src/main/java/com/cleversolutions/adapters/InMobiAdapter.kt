package com.cleversolutions.adapters

import com.cleversolutions.adapters.inmobi.InMobiBannerAgent
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit
import com.cleversolutions.adapters.inmobi.InMobiInterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.NotFoundIDException
import com.inmobi.sdk.InMobiSdk

class InMobiAdapter : MediationAdapter("InMobi") {

    override val versionAndVerify: String get() = InMobiSdk.getVersion()

    override fun initMain() {
        InMobiSdk.init(contextService.context, appID) { error ->
            onInitialized(error == null, error?.message ?: "")
        }
    }

    private fun placementOf(info: MediationInfo): Long =
        info.identifier.toLongOrNull() ?: throw NotFoundIDException("Placement")

    override fun initBanner(info: MediationInfo): MediationBannerAgent =
        InMobiBannerAgent(placementOf(info), null)

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        InMobiInterstitialAgent(placementOf(info), null)

    override fun initRewarded(info: MediationInfo): MediationAgent =
        InMobiInterstitialAgent(placementOf(info), null)

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        InMobiBiddingUnit(type, info, placementOf(info))
}
