package com.cleversolutions.adapters

import com.cleversolutions.adapters.applovin.AppLovinBannerAgent
import com.cleversolutions.adapters.applovin.AppLovinIncentivizedAgent
import com.cleversolutions.adapters.applovin.AppLovinInterstitialAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * AppLovin zones.
 */
class AppLovinAdapter : com.cleversolutions.adapters.applovin.AppLovinAdapter("AppLovin") {

    override fun initBanner(info: MediationInfo): MediationBannerAgent =
        AppLovinBannerAgent(info.identifier, sdk)

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        AppLovinInterstitialAgent(info.identifier, sdk)

    override fun initRewarded(info: MediationInfo): MediationAgent =
        AppLovinIncentivizedAgent(info.identifier, sdk)
}
