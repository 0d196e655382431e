package com.cleversolutions.adapters.admob

import android.graphics.Color
import android.view.View
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobBannerAgent(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder,
    private val manualRefresh: Boolean
) : MediationBannerAgent(manualRefresh) {

    override var view: AdView? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(obj: Any) {
        super.onDestroyMainThread(obj)
        if (obj is AdView) obj.destroy()
    }

    override val creativeIdentifier: String? get() = view?.responseInfo?.responseId
    override val versionInfo: String get() = "21.1.0"

    override fun requestAd() {
        if (view == null) {
            destroyMainThread(view)
            view = AdView(contextService.context).also {
                it.setBackgroundColor(Color.TRANSPARENT)
                it.adSize = toAdMobSize(size, contextService)
                it.adUnitId = adUnitId
            }
        }
        if (!manualRefresh) {
            isRefreshable = adSettings.bannerRefreshInterval < 30
        }
        requestMainThread()
    }

    private fun toAdMobSize(size: com.cleversolutions.ads.AdSize, service: ContextService): AdSize {
        return if (size.isAdaptive) {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                service.context, size.width
            )
        } else when (loadedSizeIndex) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
    }

    override fun onRequestMainThread() {
        val adView = view!!
        adView.visibility = View.VISIBLE
        if (adView.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }

        adView.pause()
        adView.adListener = object : AdListener() {
            override fun onAdClicked() = this@AdMobBannerAgent.onAdClicked()
            override fun onAdClosed() = this@AdMobBannerAgent.onAdClosed()
            override fun onAdFailedToLoad(loadError: LoadAdError) {
                this@AdMobBannerAgent.handleLoadError(loadError)
            }

            override fun onAdLoaded() {
                this@AdMobBannerAgent.handleResponse(adView.responseInfo)
            }

            override fun onAdOpened() = onAdShown()
        }
        adView.loadAd(requestBuilder.build())
    }

    override fun onAdFailedToLoad(message: String?, loadTime: Float) {
        destroyMainThread(view)
        view = null
        super.onAdFailedToLoad(message, loadTime)
    }

    override fun pause() {
        view?.pause()
        super.pause()
    }

    override fun resume() {
        super.resume()
        this.view?.resume()
    }
}
