package com.cleversolutions.internal.content

import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.AdMediation
import com.cleversolutions.lastpagead.LastPageBannerAgent

/**
 * A shown ad's link back to the app and its mediation: forwards the agent's events to the [callback].
 */
class AdContentRequest internal constructor(
    val agent: MediationAgent,
    private val mediation: AdMediation,
    var callback: AdCallback?
) {
    private var shown = false

    private val isFullscreen get() = agent.adType != AdType.Banner

    internal fun onShown(agent: MediationAgent) {
        if (shown) return
        shown = true
        if (isFullscreen) FullscreenAdTracker.show(this)
        mediation.onAdShown(agent)
        safe { callback?.onShown(agent) }
    }

    internal fun onClicked() {
        safe { callback?.onClicked() }
    }

    internal fun onCompleted() {
        safe { callback?.onComplete() }
    }

    internal fun onClosed(agent: MediationAgent) {
        FullscreenAdTracker.hide(this)
        val listener = callback
        destroy()
        safe { listener?.onClosed() }
    }

    internal fun onShowFailed(agent: MediationAgent, message: String) {
        val listener = callback
        destroy()
        safe { listener?.onShowFailed(message) }
    }

    /** Detaches the agent: its ad is used up. */
    fun destroy() {
        callback = null
        FullscreenAdTracker.hide(this)
        if (agent.contentListener == this) {
            agent.contentListener = null
            agent.safeDisposeAd()
            // The last page ad is not the mediation's: replacing it must not restart the waterfall
            if (agent !is LastPageBannerAgent) CASHandler.post { mediation.onAgentFinished() }
        }
    }

    private inline fun safe(action: () -> Unit) {
        try {
            action()
        } catch (e: Throwable) {
            Log.e("CAS", "Catched AdCallback", e)
        }
    }
}
