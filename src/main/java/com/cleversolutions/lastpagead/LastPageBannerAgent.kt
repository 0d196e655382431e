package com.cleversolutions.lastpagead

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent

/**
 * A banner of the app's own [LastPageAdContent]: a click opens its destination URL.
 */
internal class LastPageBannerAgent(
    context: Context?,
    private val content: LastPageAdContent,
    priority: Int,
    size: AdSize
) : MediationBannerAgent(false) {

    override val view: View? = context?.let { createView(it) }

    override val network: String get() = "LastPageAd"

    override val identifier: String get() = content.destinationURL

    init {
        setSize(size)
        adType = AdType.Banner
        setIndex(priority)
        isLoaded = view != null
    }

    private fun createView(context: Context): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(context).also { it.text = content.headline })
        layout.addView(TextView(context).also { it.text = content.adText })
        layout.setOnClickListener { openDestination(it.context) }
        return layout
    }

    private fun openDestination(context: Context) {
        onAdClicked()
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            warning("Open destination failed: $e")
        }
    }

    override fun requestAd() {
        onAdLoaded()
    }
}
