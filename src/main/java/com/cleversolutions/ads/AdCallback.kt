package com.cleversolutions.ads

/**
 * The app's callback of a shown ad.
 */
interface AdCallback {
    fun onShown(ad: AdStatusHandler)
    fun onShowFailed(message: String)
    fun onClicked() {}
    fun onComplete() {}
    fun onClosed()
}
