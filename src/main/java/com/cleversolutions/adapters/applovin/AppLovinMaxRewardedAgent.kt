/*
 * Runs MAX rewarded ads through the shared base callbacks, adding the reward callbacks. requestAd
 * fetches the rewarded instance for the unit, registers this agent as listener, applies retries
 * and loads. showAd rebinds the activity and shows only when the instance is ready.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

internal class AppLovinMaxRewardedAgent(
    unit: AppLovinBiddingUnit
) : AppLovinMaxBaseAgent(unit), MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null

    override val isAdCached: Boolean get() {
        return super.isAdCached && rewardedAd != null
    }

    /**
     * Both video completion and the reward callback report completion, so a single show can call
     * onAdCompleted twice.
     */
    override fun onRewardedVideoCompleted(ad: MaxAd) {
        onAdCompleted()
    }

    override fun onRewardedVideoStarted(ad: MaxAd) {
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward?) {
        onAdCompleted()
    }

    override fun requestAd() {
        val newRewarded = MaxRewardedAd.getInstance(
            unit.unitId, unit.sdk, findActivity()
        )
        newRewarded.setListener(this)
        rewardedAd = newRewarded
        unit.configureRetries()
        newRewarded.loadAd()
    }

    override fun showAd() {
        val rewarded = rewardedAd
        if (rewarded != null && rewarded.isReady) {
            // The activity is refreshed before showing, because the one passed at request time may
            // no longer be the current one.
            MaxRewardedAd.updateActivity(findActivity())
            rewarded.showAd()
        } else {
            showFailed("Ad not ready")
        }
    }

}
