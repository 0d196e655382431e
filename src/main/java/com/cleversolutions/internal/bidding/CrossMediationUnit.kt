/*
 * Bidding unit that stands for a unit served by another mediation: it never reports a cached ad,
 * cannot create an agent, and fails every bid at once with a message naming that mediation.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class CrossMediationUnit(
    type: Int, data: MediationInfo, val mediation: String
) : BiddingUnit(type, data, false) {

    override val isAdCached: Boolean
        get() = false

    override fun initAgent(): MediationAgent {
        throw NotImplementedError()
    }

    override fun bid(request: BidRequest) {
        onBidRequestFailed("Cross mediation: $mediation")
    }
}
