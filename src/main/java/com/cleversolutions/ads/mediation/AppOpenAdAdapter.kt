package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

/**
 * An app open ad of one network.
 */
interface AppOpenAdAdapter {
    val isAdAvailable: Boolean
    fun loadAd(context: Context, landscape: Boolean, callback: LoadAdCallback?)
    fun show(activity: Activity, callback: AdCallback?, immersive: Boolean)
}
