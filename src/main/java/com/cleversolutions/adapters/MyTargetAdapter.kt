package com.cleversolutions.adapters

import com.cleversolutions.adapters.mytarget.MyTargetBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * myTarget bidding: the entry's identifier is the slot id, its settings hold the ssp id.
 */
class MyTargetAdapter : MediationAdapter("myTarget") {

    private var sspId = ""

    fun getSspId(): String = sspId

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        sspId = info.settings.optString("sspId")
        return MyTargetBiddingUnit(type, info, info.identifier.toInt(), size, this)
    }
}
