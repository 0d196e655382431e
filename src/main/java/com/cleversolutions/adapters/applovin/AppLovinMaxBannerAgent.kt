/*
 * Loads a MAX banner-format view for a bidding unit and reports its outcome through the mediation
 * banner agent. requestAd builds a fresh MaxAdView for the current size, stops auto refresh and
 * disables auto retries, then calls requestMainThread. onRequestMainThread makes the view visible
 * and starts the load. Load callbacks stop auto refresh again, keep or clear the loaded MaxAd, and
 * hand failures to unit.handleError. Expand and collapse pause and resume the refresh timer, and
 * disposeAd destroys the view and clears it.
 */
package com.cleversolutions.adapters.applovin

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class AppLovinMaxBannerAgent(
    private val unit: AppLovinBiddingUnit
) : MediationBannerAgent(), MaxAdViewAdListener,
    AppLovinBiddingUnit.MaxAdProvider {

    private val adFormat: MaxAdFormat
        get() {
            // For example, loadedSizeIndex 1 gives LEADER, 2 gives MREC, and 0 or any other value
            // gives BANNER.
            return when (loadedSizeIndex) {
                1 -> MaxAdFormat.LEADER
                2 -> MaxAdFormat.MREC
                else -> MaxAdFormat.BANNER
            }
        }

    // [Interface MaxAdProvider]
    override var ad: MaxAd? = null
    /**
     * When set, this supplies identifier and network in place of the base identifier and
     * unit.demandSource.
     */
    override var mediationInfo: MediationInfo? = null

    override var view: MaxAdView? = null

    override fun disposeAd() {
        super.disposeAd()
        // The view goes through onDestroyMainThread, where a MaxAdView also gets its SDK destroy
        // call.
        destroyMainThread(view)
        view = null
    }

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

    override fun onAdCollapsed(ad: MaxAd) {
        setRefreshTimerPause(false)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // A display failure on a banner is reported as a load failure, formatted as "code :
        // message", so a null error gives "null : null".
        onAdFailedToLoad("${error?.code} : ${error?.message}")
    }

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdExpanded(ad: MaxAd) {
        setRefreshTimerPause(true)
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        // Auto refresh is stopped on every result, so the view does not reload itself outside this
        // agent's requests.
        view?.stopAutoRefresh()
        // Clearing the previous ad keeps creativeIdentifier from reporting a stale creative after
        // a failure.
        this.ad = null
        unit.handleError(this, error)
    }

    override fun onAdLoaded(ad: MaxAd) {
        view?.stopAutoRefresh()
        this.ad = ad
        onAdLoaded()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Targets other than MaxAdView get only the base cleanup.
        if (target is MaxAdView) {
            target.destroy()
        }
    }

    override fun onRequestMainThread() {
        // This requires requestAd to have assigned view before calling requestMainThread.
        val adView = view!!
        adView.visibility = View.VISIBLE
        // Reading the visibility back catches a view whose visibility change did not take, and the
        // load is then aborted with an Error.
        if (adView.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        // Retry settings are applied just before each load.
        unit.configureRetries()
        adView.loadAd()
    }

    override fun requestAd() {
        val activity = findActivity()
        val newView = MaxAdView(unit.unitId, adFormat, unit.sdk, activity)
        newView.setListener(this)
        newView.layoutParams = createLayoutParams()
        newView.setBackgroundColor(Color.TRANSPARENT)
        // These extra parameters turn off the SDK's own retries and let auto refresh pause at
        // once, so reloads stay under this agent's control.
        newView.setExtraParameter("auto_retries_disabled", "true")
        newView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        newView.stopAutoRefresh()
        // view must be set before requestMainThread, because onRequestMainThread reads it with a
        // non-null assertion.
        view = newView
        requestMainThread()
    }

}
