package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * Mintegral bidding: the entry's identifier is the unit id, its settings hold the placement id.
 */
class MintegralAdapter : MediationAdapter("Mintegral") {

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        MintegralBiddingUnit(type, info, info.settings.optString("placementId"), info.identifier, size)
}
