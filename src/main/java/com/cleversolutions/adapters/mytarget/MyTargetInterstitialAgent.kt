package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd
import com.my.target.ads.RewardedAd

internal open class MyTargetInterstitialAgent(
    private val tagId: Int,
    private val unit: MyTargetBiddingUnit,
    private val isRewarded: Boolean = false
) : MediationAgent(), InterstitialAd.Listener {

    private var ad: InterstitialAd? = null

    override val isAdCached: Boolean get() = super.isAdCached && ad != null

    override fun requestAd() {
        val ad = if (isRewarded) RewardedAd(tagId, context) else InterstitialAd(tagId, context)
        ad.setListener(this)
        this.ad = ad
        ad.loadFromBid(unit.getAdMarkup())
    }

    override fun showAd() {
        val ad = ad
        if (ad == null) showFailed("Ad not ready") else ad.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        ad?.destroy()
        ad = null
    }

    override fun onLoad() = onAdLoaded()

    override fun onNoAd(reason: String?) = onAdFailedToLoad(reason, 3)

    override fun onDisplay() {
        unit.fireWinNotice()
        onAdShown()
    }

    override fun onClick() = onAdClicked()

    override fun onReward() = onAdCompleted()

    override fun onDismiss() = onAdClosed()
}
