package com.cleversolutions.ads.android

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.BannerContainer
import com.cleversolutions.internal.content.AdContentRequest
import com.cleversolutions.internal.mediation.CASMediationManager

/**
 * The banner view that the app adds to its layout and loads.
 */
class CASBannerView(context: Context, override var manager: MediationManager?) :
    FrameLayout(context), BannerContainer {

    private var explicitSize: AdSize? = null
    private var content: AdContentRequest? = null
    private val refreshTask = Runnable { refresh() }

    /** Hears the banner shown, failed to show (with the load error) and clicked. */
    var adCallback: AdCallback? = null

    override var isAutoloadEnabled = true

    override var size: AdSize
        get() = explicitSize ?: manager?.getBannerSize() ?: AdSize.BANNER
        set(value) {
            explicitSize = value
        }

    override val isAdReady: Boolean
        get() = content?.agent?.isAdCached == true

    fun loadNextAd() {
        (manager as? CASMediationManager)?.queueBannerLoad(this, content)
    }

    override fun tryLoadAd() {
        if (isAutoloadEnabled) loadNextAd()
    }

    override fun onBannerReady(request: AdContentRequest) {
        val agent = request.agent as MediationBannerAgent
        val adView = agent.view ?: return
        removeCallbacks(refreshTask)
        removeAllViews()
        if (content != request) content?.destroy()
        content = request
        request.callback = adCallback
        (adView.parent as? ViewGroup)?.removeView(adView)
        addView(adView, agent.createLayoutParams())
        adView.visibility = View.VISIBLE
        agent.resume()
        agent.onAdShown()
        if (agent.isRefreshable) postRefresh()
    }

    override fun onBannerEmpty(error: AdError) {
        CASHandler.main { adCallback?.onShowFailed(error.message) }
    }

    private fun postRefresh() {
        postDelayed(refreshTask, CAS.settings.bannerRefreshInterval * 1000L)
    }

    private fun refresh() {
        val agent = content?.agent as? MediationBannerAgent ?: return
        if (agent.isRefreshTimerPaused) {
            postRefresh()
        } else {
            agent.safeDisposeAd()
            loadNextAd()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val agent = content?.agent as? MediationBannerAgent ?: return
        agent.resume()
        removeCallbacks(refreshTask)
        if (agent.isRefreshable) postRefresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(refreshTask)
        (content?.agent as? MediationBannerAgent)?.pause()
    }
}
