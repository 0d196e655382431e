/*
 * Links AdMob's custom-event callbacks back to the bidding unit that runs the matching request.
 * Units register through CASHandler.main, which stores one weak reference per ad type, so only the
 * latest unit of each type can be reached and a collected unit reads as absent. processPriceFor
 * routes server parameters to that unit's processPrice, and the report helpers replay a full
 * open-to-close sequence of callbacks.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.cleversolutions.basement.CASHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import java.lang.ref.WeakReference

internal object AdmobBridge {

    /**
     * Held weakly so the bridge does not keep finished units alive.
     */
    private var bannerRef: WeakReference<AdmobBiddingUnit>? = null
    private var interstitialRef: WeakReference<AdmobBiddingUnit>? = null
    private var rewardedRef: WeakReference<AdmobBiddingUnit>? = null

    fun registerUnit(unit: AdmobBiddingUnit) {
        CASHandler.main { storeUnitRef(unit) }
    }

    private fun storeUnitRef(unit: AdmobBiddingUnit) {
        when (unit.type) {
            1 -> bannerRef = WeakReference(unit)
            2 -> interstitialRef = WeakReference(unit)
            4 -> rewardedRef = WeakReference(unit)
        }
    }

    /**
     * When processPrice signals a stop, the banner view is an empty LinearLayout; otherwise it is
     * null.
     */
    fun createBannerView(context: Context, serverParameter: String?): View? {
        // 1 is the banner ad type
        return if (processPriceFor(serverParameter, 1)) {
            LinearLayout(context)
        } else null
    }

    val noFillError = AdError(3, "No Fill", "com.cleveradssolutions")

    /**
     * Fires opened, then video start for rewarded callbacks, then impression, then closed, in that
     * order; a null callback is ignored.
     */
    fun reportFullScreenCallback(callback: MediationAdCallback?) {
        if (callback == null) return
        callback.onAdOpened()
        if (callback is MediationRewardedAdCallback) {
            callback.onVideoStart()
        }
        callback.reportAdImpression()
        callback.onAdClosed()
    }

    fun reportCustomEventListener(listener: CustomEventListener?) {
        if (listener == null) return
        listener.onAdOpened()
        listener.onAdClosed()
    }

    /**
     * An unknown type or a missing or collected unit logs a warning and returns false, so the
     * request continues.
     */
    fun processPriceFor(serverParameter: String?, type: Int): Boolean {
        val unit = when (type) {
            1 -> {
                bannerRef
            }
            2 -> {
                interstitialRef
            }
            4 -> {
                rewardedRef
            }
            else -> null
        }?.get()
        if (unit != null) {
            return unit.processPrice(serverParameter)
        }
        Log.w("CAS", "Admob Bridge not found ad unit")
        return false
    }

}
