/*
 * Shares MAX full-screen callback handling between the interstitial and rewarded agents.
 * Subclasses create the MAX ad object and register this agent as its listener. Callbacks here
 * forward to the mediation agent's loaded, shown, clicked, closed and show-failed hooks. The
 * loaded MaxAd supplies the creative id. mediationInfo supplies identifier and network, falling
 * back to the base identifier and unit.demandSource when it is null.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal abstract class AppLovinMaxBaseAgent(
    protected val unit: AppLovinBiddingUnit
) : MediationAgent(), MaxAdListener, AppLovinBiddingUnit.MaxAdProvider {

    // [Interface MaxAdProvider]
    override var ad: MaxAd? = null
    override var mediationInfo: MediationInfo? = null

    override val creativeIdentifier: String? get() = ad?.creativeId

    override val identifier: String get() {
        return mediationInfo?.identifier ?: super.identifier
    }

    override val network: String get() {
        return mediationInfo?.net ?: unit.demandSource
    }

    override val versionInfo: String get() = AppLovinSdk.VERSION

    override fun onAdClicked(ad: MaxAd) {
        onAdClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // A null error gives the message "null : null".
        showFailed("${error?.code} : ${error?.message}")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        onAdShown()
    }

    override fun onAdHidden(ad: MaxAd) {
        onAdClosed()
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        // Clearing the ad makes creativeIdentifier return null after a failed load.
        this.ad = null
        unit.handleError(this, error)
    }

    override fun onAdLoaded(ad: MaxAd) {
        this.ad = ad
        onAdLoaded()
    }

}
