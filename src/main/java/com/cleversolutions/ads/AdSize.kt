package com.cleversolutions.ads

import android.content.Context
import kotlin.math.roundToInt

/**
 * Banner size in density-independent pixels.
 */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {

    fun widthPixels(context: Context): Int = toPixels(context, width)

    fun heightPixels(context: Context): Int = toPixels(context, height)

    private fun toPixels(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    override fun toString(): String = "(${width}x$height)"

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        /** Adaptive banner for the given width in dp, with the height of a standard banner. */
        @JvmStatic
        fun getAdaptiveBanner(width: Int): AdSize = AdSize(width, if (width >= 728) 90 else 50, true)
    }
}
