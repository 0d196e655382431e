package com.cleversolutions

import android.content.Context
import com.cleversolutions.adapters.admob.AdmobBridge
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

/**
 * The custom event behind AdMob's price lines, created by name by the Google Mobile Ads SDK.
 * It fills with a filler ad only when the line's price is too low, so AdMob's waterfall stops there.
 */
class AEvent : CustomEvent {

    override fun requestBannerAd(context: Context, serverParameter: String?, listener: CustomEventListener) {
        val view = AdmobBridge.createBannerView(context, serverParameter)
        if (view != null) {
            listener.onAdLoaded(view)
            // The filler banner is used up at once
            AdmobBridge.reportCustomEventListener(listener)
        } else listener.onAdFailedToLoad(AdmobBridge.noFillError)
    }

    override fun requestFullScreenAd(
        context: Context,
        serverParameter: String?,
        rewarded: Boolean,
        listener: CustomEventListener
    ) {
        // 2 is the interstitial ad type, 4 the rewarded one
        if (AdmobBridge.processPriceFor(serverParameter, if (rewarded) 4 else 2)) listener.onAdLoaded(null)
        else listener.onAdFailedToLoad(AdmobBridge.noFillError)
    }

    override fun showAd(callback: MediationAdCallback) {
        AdmobBridge.reportFullScreenCallback(callback)
    }
}
