package com.cleversolutions.ads.mediation

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize

/**
 * A waterfall agent whose ad is a [View] of a banner size.
 *
 * @param isRefreshable the banner view loads the next ad after the refresh interval
 */
abstract class MediationBannerAgent(var isRefreshable: Boolean = true) : MediationAgent() {

    open val view: View? get() = null

    var size: AdSize = AdSize.BANNER
        private set

    /** 0 - banner, 1 - leaderboard, 2 - medium rectangle */
    var loadedSizeIndex = 0
        private set

    var isRefreshTimerPaused = false
        private set

    fun setSize(value: AdSize) {
        size = value
        loadedSizeIndex = when {
            value.height >= 250 -> 2
            value.height >= 90 -> 1
            else -> 0
        }
    }

    /** Checks that the network serves the size. */
    open fun validateSize() {}

    fun setRefreshTimerPause(value: Boolean) {
        isRefreshTimerPaused = value
    }

    open fun pause() {}

    open fun resume() {}

    fun createLayoutParams(): FrameLayout.LayoutParams {
        val context = context
        return FrameLayout.LayoutParams(
            size.widthPixels(context), size.heightPixels(context), Gravity.CENTER
        )
    }

    override fun disposeAd() {
        super.disposeAd()
        isRefreshTimerPaused = false
    }
}
