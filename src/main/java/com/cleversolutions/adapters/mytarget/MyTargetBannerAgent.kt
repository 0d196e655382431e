package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.my.target.ads.MyTargetView

internal class MyTargetBannerAgent(
    private val tagId: Int,
    private val unit: MyTargetBiddingUnit
) : MediationBannerAgent(), MyTargetView.Listener {

    override var view: MyTargetView? = null

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        val adView = MyTargetView(context, tagId)
        adView.setListener(this)
        adView.layoutParams = createLayoutParams()
        view = adView
        adView.loadFromBid(unit.getAdMarkup())
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        (target as? MyTargetView)?.destroy()
    }

    override fun onLoad() = onAdLoaded()

    override fun onNoAd(reason: String?) = onAdFailedToLoad(reason, 3)

    override fun onShow() = unit.fireWinNotice()

    override fun onClick() = onAdClicked()
}
