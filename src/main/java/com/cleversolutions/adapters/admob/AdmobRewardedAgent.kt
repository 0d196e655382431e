/*
 * Loads and shows one AdMob rewarded ad for a mediation agent, and acts as its own reward
 * listener. The load runs on the main thread, and the ad is stored only when handleResponse
 * accepts it. showAd attaches the shared full-screen callback and passes this agent as the
 * listener, so an earned reward reports completion. disposeAd clears the ad before it calls the
 * base dispose.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdmobRewardedAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationAgent(), OnUserEarnedRewardListener {

    private val callback = AdmobFullScreenCallback(this)
    private var rewardedAd: RewardedAd? = null

    fun setRewardedAd(rewardedAd: RewardedAd?) {
        this.rewardedAd = rewardedAd
    }

    override val creativeIdentifier: String?
        get() = rewardedAd?.responseInfo?.responseId

    override val versionInfo: String get() = "21.1.0"

    override val isAdCached: Boolean
        get() = super.isAdCached && rewardedAd != null

    override fun onRequestMainThread() {
        RewardedAd.load(contextService.context, adUnit, request.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    // A rejected response is not stored but is still shown, with this agent as the
                    // listener and any throwable swallowed.
                    if (handleResponse(ad.responseInfo)) {
                        setRewardedAd(ad)
                    } else {
                        try {
                            ad.show(findActivity(), this@AdmobRewardedAgent)
                        } catch (ignored: Throwable) {
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleLoadError(error)
                }
            })
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * Earning the reward is the only path to onAdCompleted; the reward item is not read.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        onAdCompleted()
    }

    override fun showAd() {
        // Throws if no accepted ad is stored.
        val ad = rewardedAd!!
        ad.fullScreenContentCallback = callback
        ad.show(findActivity(), this)
    }

    override fun disposeAd() {
        // Detaches the callback so the dropped ad no longer reports into this agent.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        super.disposeAd()
    }
}
