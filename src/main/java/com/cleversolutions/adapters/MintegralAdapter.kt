package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * Mintegral bidding: the entry's identifier is the unit id, its settings hold the placement id.
 */
class MintegralAdapter : MediationAdapter("Mintegral") {

    override fun initMain() {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        sdk.init(sdk.getMBConfigurationMap(appID, appKey), contextService.context, object : SDKInitStatusListener {
            override fun onInitSuccess() = onInitialized(true, "")
            override fun onInitFail(error: String?) = onInitialized(false, error ?: "")
        })
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        MintegralBiddingUnit(type, info, info.settings.optString("placementId"), info.identifier, size)
}
