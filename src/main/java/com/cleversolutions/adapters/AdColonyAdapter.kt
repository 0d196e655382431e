package com.cleversolutions.adapters

import com.adcolony.sdk.AdColony
import com.cleversolutions.adapters.adcolony.AdColonyBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * AdColony bidding: the entry's identifier is the zone id, its settings hold the ssp and publisher ids.
 */
class AdColonyAdapter : MediationAdapter("AdColony") {

    var sspId = ""
        private set

    var appPublisherId = ""
        private set

    override val versionAndVerify: String get() = AdColony.getSDKVersion()

    override fun initMain() {
        onInitialized(AdColony.configure(contextService.context, appID), "Configure failed")
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        sspId = info.settings.optString("sspId")
        appPublisherId = info.settings.optString("publisherId")
        return AdColonyBiddingUnit(type, info, info.identifier, this, size)
    }
}
