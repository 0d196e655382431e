package com.cleversolutions.adapters

import com.cleversolutions.adapters.applovin.AppLovinAdapter
import com.cleversolutions.adapters.applovin.AppLovinBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * AppLovin MAX: bidding by loading MAX ad units.
 */
class MAXAdapter : AppLovinAdapter("MAX") {

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        usesBidZones.add(info.identifier)
        return AppLovinBiddingUnit(type, info, info.identifier, this)
    }
}
