/*
 * Wraps an InMobi banner in a FrameLayout that serves as the mediation banner view. Without a
 * bidding unit it loads the banner directly. With one, the bidding unit first calls preload, the
 * listener reports the fetch result back to that unit, and a later requestAd loads the fetched ad
 * through the preload manager on the same banner instance. Load results, clicks and the creative
 * id pass through the inner listener into the base agent callbacks. disposeAd hands the banner to
 * destroyMainThread and clears both the banner and its container.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk

internal class InMobiBannerAgent(
    private val placementId: Long,
    biddingUnit: InMobiBiddingUnit?
) : MediationBannerAgent(), InMobiBiddingUnit.BiddingAgent {

    /**
     * Null until a load succeeds, then holds the creative id reported by the SDK for that load.
     */
    override var creativeIdentifier: String? = null
        private set

    /**
     * One listener per agent, attached to every banner createBanner makes; whether its biddingUnit
     * is null decides between a direct load and a preload-manager load.
     */
    private val listener = InMobiBannerAdListener(biddingUnit)

    private var banner: InMobiBanner? = null
    private var container: FrameLayout? = null

    override val view get() = container

    override fun disposeAd() {
        super.disposeAd()
        // The banner is passed to destroyMainThread before the fields are cleared;
        // onDestroyMainThread below destroys the target only if it is an InMobiBanner.
        destroyMainThread(banner)
        container = null
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        (target as? InMobiBanner)?.destroy()
    }


    override val versionInfo: String get() = InMobiSdk.getVersion()

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Reuses the banner that preload already created, so the bid fetched there is loaded on
        // the same instance; a new banner is built only when none exists.
        val banner = banner ?: createBanner(findActivity())
        if (listener.biddingUnit == null) {
            banner.load(findActivity())
        } else {
            // In bidding mode this loads the ad that preload fetched, instead of starting a fresh
            // request.
            banner.preloadManager.load()
        }
    }


    // region Factory methods

    fun createBanner(activity: Activity): InMobiBanner {
        // Any earlier banner is destroyed before it is replaced; a failure here is only logged, so
        // a new banner is still built.
        try {
            banner?.destroy()
        } catch (ex: Throwable) {
            warning("Destroy error: $ex")
        }
        // Size index 1 gives a leaderboard and 2 a medium rectangle; 0, or any other value, falls
        // back to the standard banner.
        val adSize = when (loadedSizeIndex) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
        val banner = InMobiBanner(activity, placementId)
        // Auto refresh is turned off, so each new ad comes only from an explicit request.
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(listener)
        this.banner = banner
        val bannerParams = FrameLayout.LayoutParams(
            adSize.widthPixels(activity),
            adSize.heightPixels(activity)
        )
        banner.layoutParams = bannerParams

        // The container copies the banner's pixel size into RelativeLayout params, so the returned
        // view is exactly as large as the banner.
        val frameLayout = FrameLayout(activity.applicationContext)
        frameLayout.layoutParams = RelativeLayout.LayoutParams(bannerParams)
        frameLayout.addView(banner)
        container = frameLayout

        // The extras may be null when the audience setting is 0 or reading it throws.
        banner.setExtras(createCoppaExtras(this))
        return banner
    }

    /**
     * The context argument is unused; the activity comes from findActivity.
     */
    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        (banner ?: createBanner(findActivity())).preloadManager.preload()
    }

    // endregion


    // region Ad Callbacks Listeners

    private inner class InMobiBannerAdListener(
        val biddingUnit: InMobiBiddingUnit?
    ) : BannerAdEventListener() {

        override fun onAdLoadSucceeded(ad: InMobiBanner, info: AdMetaInfo) {
            creativeIdentifier = info.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            // The status is converted with toBiddingError, and its message and code are forwarded
            // to the base failure callback.
            val error = status.toBiddingError()
            onAdFailedToLoad(error.message, error.code)
        }

        override fun onAdClicked(ad: InMobiBanner, extras: Map<Any, Any>) {
            this@InMobiBannerAgent.onAdClicked()
        }

        /**
         * Fetch results go only to the bidding unit, which ignores them unless this agent is still
         * its current agent.
         */
        override fun onAdFetchSuccessful(ad: InMobiBanner, info: AdMetaInfo) {
            biddingUnit?.onAgentLoaded(this@InMobiBannerAgent, info)
        }

        override fun onAdFetchFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            biddingUnit?.onAgentFailed(this@InMobiBannerAgent, status)
        }

    }

    // endregion

}
