package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.adapters.pangle.PangleRewardedAgent
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class PangleAdapter : MediationAdapter("Pangle") {

    override val versionAndVerify: String get() = TTAdSdk.getAdManager().sdkVersion

    override fun initMain() {
        TTAdSdk.init(contextService.context, appID, object : TTAdSdk.InitCallback {
            override fun success() = onInitialized(true, "")
            override fun fail(code: Int, message: String?) = onInitialized(false, "$message Code: $code")
        })
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent = PangleBannerAgent(info.identifier, null)

    override fun initInterstitial(info: MediationInfo): MediationAgent = PangleInterstitialAgent(info.identifier, null)

    override fun initRewarded(info: MediationInfo): MediationAgent = PangleRewardedAgent(info.identifier, null)
}
