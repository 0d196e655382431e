package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASEvent

/**
 * The app's mediation manager: loads and shows ads of the enabled types.
 */
interface MediationManager {
    val managerID: String
    var lastPageAdContent: LastPageAdContent?
    val onAdLoadEvent: CASEvent<AdLoadCallback>
    val onStatusChanged: CASEvent<AdStatusListener>

    fun getBannerSize(): AdSize
    fun setBannerSize(value: AdSize)
    fun isDemoAdMode(): Boolean
    fun setEnabled(type: AdType, value: Boolean)
    fun isEnabled(type: AdType): Boolean

    fun enableAppReturnAds(callback: AdCallback)
    fun disableAppReturnAds()
    fun skipNextAppReturnAds()

    fun getMediationStatus(type: AdType): List<AdStatusHandler>
    fun getMediationOrder(type: AdType): List<MediationInfo>

    fun loadInterstitial()
    fun loadRewardedAd()

    @Deprecated("Use loadRewardedAd()", ReplaceWith("loadRewardedAd()"))
    fun loadRewardedVideo()

    fun isFullscreenAdVisible(): Boolean
    fun isInterstitialReady(): Boolean
    fun isRewardedAdReady(): Boolean

    @Deprecated("Use isInterstitialReady() or isRewardedAdReady()")
    fun isAdReady(type: AdType): Boolean

    fun showInterstitial(activity: Activity, callback: AdCallback?)
    fun showRewardedAd(activity: Activity, callback: AdCallback?)

    @Deprecated("Use showInterstitial() or showRewardedAd()")
    fun show(type: AdType, callback: AdCallback?)

    @Deprecated("Use showInterstitial() or showRewardedAd()")
    fun show(type: AdType)

    fun getInternalRef(
        type: AdType,
        bidding: Boolean,
        size: AdSize?
    ): Pair<List<MediationInfo>, List<AdStatusHandler>>?

    fun getLastActiveMediation(type: AdType): String

    @Deprecated("Remove the banner view from the layout")
    fun hideBanner()

    fun isValidCallback(type: AdType, callback: AdCallback): Boolean
    fun onPause()
    fun onResume()
    fun setManualPauseControl(value: Boolean)
}
