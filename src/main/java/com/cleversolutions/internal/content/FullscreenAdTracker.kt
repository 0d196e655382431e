package com.cleversolutions.internal.content

/**
 * The fullscreen ad on screen, if any.
 */
internal object FullscreenAdTracker {
    @Volatile
    private var current: AdContentRequest? = null

    fun isVisible(): Boolean = current != null

    fun show(request: AdContentRequest) {
        current = request
    }

    fun hide(request: AdContentRequest) {
        if (current == request) current = null
    }
}
