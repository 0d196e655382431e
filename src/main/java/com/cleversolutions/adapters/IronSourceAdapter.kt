package com.cleversolutions.adapters

import com.cleversolutions.adapters.ironsource.IronSourceDemandOnlyListener
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * IronSource demand-only instances, with one listener for interstitial and rewarded.
 */
class IronSourceAdapter : MediationAdapter("IronSource") {

    private val listener = IronSourceDemandOnlyListener()

    override val versionAndVerify: String get() = IronSourceUtils.getSDKVersion()

    override fun initMain() {
        IronSource.setISDemandOnlyInterstitialListener(listener)
        IronSource.setISDemandOnlyRewardedVideoListener(listener)
        IronSource.initISDemandOnly(contextService.context, appID, object : InitializationListener {
            override fun onInitializationComplete() = onInitialized(true, "")
            override fun onInitializationFailed(error: IronSourceError) = onInitialized(false, error.errorMessage)
        }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent = listener.createAgent(info.identifier, 2)

    override fun initRewarded(info: MediationInfo): MediationAgent = listener.createAgent(info.identifier, 4)
}
