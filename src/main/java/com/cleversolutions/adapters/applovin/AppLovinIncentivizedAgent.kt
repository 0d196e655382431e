/*
 * Adapts an AppLovin incentivized interstitial to the mediation agent lifecycle, with this one
 * object serving as the SDK's load, display, click and reward listener. requestAd creates the
 * interstitial for the zone and preloads it. The SDK callbacks then forward to the base agent's
 * loaded, shown, clicked, closed and completed hooks. Load failures are translated by
 * AppLovinErrorMapper. disposeAd drops the interstitial, which makes isAdCached false until the
 * next request.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

internal class AppLovinIncentivizedAgent(
    private val zone: String, private val sdk: AppLovinSdk
) : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener, AppLovinAdRewardListener {

    // Zone id until an ad is displayed, then the displayed ad's id
    var creativeId: String = zone

    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

    override fun adClicked(ad: AppLovinAd) {
        onAdClicked()
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        // If the ad or its id number is null, the id falls back to the zone, so creativeIdentifier
        // never returns null.
        creativeId = ad?.adIdNumber?.toString() ?: zone
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd) {
        onAdClosed()
    }

    override fun adReceived(ad: AppLovinAd) {
        onAdLoaded()
    }

    override fun disposeAd() {
        super.disposeAd()
        incentivizedAd = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportLoadError(this, errorCode)
    }

    override val creativeIdentifier: String? get() = creativeId

    override val versionInfo: String get() = AppLovinSdk.VERSION

    override val isAdCached: Boolean get() {
        // The base cache state is not enough on its own, because after disposeAd the interstitial
        // reference is null and the agent must report nothing to show.
        return super.isAdCached && incentivizedAd != null
    }

    override fun requestAd() {
        // An empty zone selects the create overload that takes no zone id.
        incentivizedAd = if (zone.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else {
            AppLovinIncentivizedInterstitial.create(zone, sdk)
        }
        // preload reports its result to this object through adReceived or failedToReceiveAd.
        incentivizedAd!!.preload(this)
    }

    override fun showAd() {
        val appLovinAd = incentivizedAd
        // The instance must exist and the SDK must say it is ready; otherwise the show fails with
        // a message instead of calling into the SDK.
        if (appLovinAd != null && appLovinAd.isAdReadyToDisplay) {
            // This object is passed as reward, display and click listener, and the null leaves the
            // video playback listener unset.
            appLovinAd.show(context, this, null, this, this)
        } else {
            showFailed("Ad not ready")
        }
    }

    /**
     * Over-quota, rejected and validation-failed reward outcomes do nothing, so only
     * userRewardVerified reports completion.
     */
    override fun userOverQuota(ad: AppLovinAd, response: MutableMap<String, String>) {
    }

    override fun userRewardRejected(ad: AppLovinAd, response: MutableMap<String, String>) {
    }

    override fun userRewardVerified(ad: AppLovinAd, response: MutableMap<String, String>) {
        onAdCompleted()
    }

    override fun validationRequestFailed(ad: AppLovinAd, responseCode: Int) {
    }

}
