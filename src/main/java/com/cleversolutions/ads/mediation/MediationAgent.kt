package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.content.AdContentRequest
import com.cleversolutions.internal.mediation.AdLogger
import com.cleversolutions.internal.mediation.MediationLoadListener
import com.cleversolutions.internal.mediation.MediationUnit
import com.cleversolutions.internal.mediation.NetData

/**
 * Loads and shows one ad of one network.
 */
abstract class MediationAgent : MediationUnit() {

    private var index = -1
    private var netInfo: NetData? = null
    private var logger: AdLogger? = null
    private var loadListener: MediationLoadListener? = null

    /** The shown ad's link back to the app, while the ad is on screen. */
    internal var contentListener: AdContentRequest? = null

    val contextService: ContextService get() = AppEnvironment

    /** The current activity when there is one, else the application context. */
    val context: Context get() = AppEnvironment.currentActivity ?: AppEnvironment.context

    val adSettings: AdsSettings get() = CAS.settings

    open val isShowWithoutNetwork: Boolean get() = true

    fun getIndex(): Int = index

    fun setIndex(value: Int) {
        index = value
    }

    internal fun initManager(type: AdType, manager: AdLogger?, cpm: Double, info: NetData?) {
        adType = type
        logger = manager
        if (cpm > 0 || this.cpm < 0) this.cpm = cpm
        if (info != null) netInfo = info
    }

    internal fun setLoadListener(listener: MediationLoadListener?) {
        loadListener = listener
    }

    override fun getNetInfo(): NetData? = netInfo

    override fun onStatusChanged() {
        logger?.setAgent(this)
    }

    // region Request

    /** Loads the ad: report the result with [onAdLoaded] or [onAdFailedToLoad]. */
    abstract fun requestAd()

    override fun beginRequest() {
        super.beginRequest()
        try {
            requestAd()
        } catch (e: ActivityNotFoundException) {
            onAdFailedToLoad(e.toString(), 0, 5f)
        } catch (e: Throwable) {
            Log.e("CAS", "Catch ${adType.name} [$network] request error", e)
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    /** Calls [onRequestMainThread] on the main thread. */
    fun requestMainThread() {
        CASHandler.main {
            try {
                onRequestMainThread()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString(), 0)
            }
        }
    }

    open fun onRequestMainThread() {}

    fun onAdLoaded() {
        CASHandler.post {
            if (getCurrStatus() != 2 && getCurrStatus() != 4) return@post
            log("Loaded", true)
            onRequestSuccess()
            loadListener?.onLoaded(this)
        }
    }

    /** A timed out request passes to the next unit; a late answer still counts. */
    override fun onRequestTimeout() {
        if (getCurrStatus() != 2) return
        super.onRequestTimeout()
        loadListener?.onFailedToLoad(this)
    }

    private var failReason = 3

    /**
     * @param reason the [com.cleversolutions.ads.AdError] code of the failure
     * @param cooldown seconds before the next request, or -1 for the default of the reason
     */
    fun onAdFailedToLoad(message: String?, reason: Int, cooldown: Float = -1f) {
        failReason = reason
        onAdFailedToLoad(message, cooldown)
    }

    open fun onAdFailedToLoad(message: String?, cooldown: Float = -1f) {
        val reason = failReason
        failReason = 3
        CASHandler.post {
            if (getCurrStatus() != 2 && getCurrStatus() != 4) return@post
            log("Failed: $message", true)
            setMessage(message)
            val delay = when {
                cooldown >= 0f -> (cooldown * 1000).toLong()
                reason == 6 -> 360000L
                reason == 3 -> 10000L
                else -> 5000L
            }
            onRequestFailed(delay, if (reason == 6) 6 else 3)
            loadListener?.onFailedToLoad(this)
        }
    }

    // endregion

    // region Show

    /** Shows the loaded ad: report [onAdShown], [onAdClicked], [onAdCompleted], [onAdClosed] or [showFailed]. */
    open fun showAd() {
        showFailed("Show is not supported")
    }

    fun onAdShown() {
        CASHandler.main { contentListener?.onShown(this) }
    }

    fun onAdClicked() {
        CASHandler.main { contentListener?.onClicked() }
    }

    fun onAdCompleted() {
        CASHandler.main { contentListener?.onCompleted() }
    }

    fun onAdClosed() {
        CASHandler.main { contentListener?.onClosed(this) }
    }

    fun showFailed(message: String) {
        CASHandler.main { contentListener?.onShowFailed(this, message) }
    }

    // endregion

    /** The activity for the ad: the current one, else [ActivityNotFoundException]. */
    fun findActivity(): Activity =
        AppEnvironment.activity

    /** Frees the loaded ad. */
    open fun disposeAd() {
        isLoaded = false
    }

    fun safeDisposeAd() {
        try {
            disposeAd()
        } catch (e: Throwable) {
            warning("Dispose error: $e")
        }
    }

    /** Calls [onDestroyMainThread] with the object on the main thread. */
    fun destroyMainThread(target: Any?) {
        if (target == null) return
        CASHandler.main {
            try {
                onDestroyMainThread(target)
            } catch (e: Throwable) {
                warning("Destroy error: $e")
            }
        }
    }

    open fun onDestroyMainThread(target: Any) {}
}
