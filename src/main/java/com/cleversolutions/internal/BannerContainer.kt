package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.internal.content.AdContentRequest

/**
 * What the banner mediation needs of a banner view.
 */
interface BannerContainer {
    val size: AdSize
    val manager: MediationManager?
    fun getContext(): Context?
    val isAdReady: Boolean
    val isAutoloadEnabled: Boolean

    fun tryLoadAd()
    fun onBannerReady(request: AdContentRequest)
    fun onBannerEmpty(error: AdError)
}
