package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.mediation.CASMediationManager
import java.lang.ref.WeakReference

/**
 * App return ads: an interstitial when the app comes back to the foreground.
 */
internal object AppReturnManager {

    private var managerRef: WeakReference<CASMediationManager>? = null
    private var callback: AdCallback? = null
    private var skipNext = false

    fun enableAppReturn(manager: CASMediationManager, callback: AdCallback) {
        managerRef = WeakReference(manager)
        this.callback = callback
        skipNext = false
        if (!manager.isInterstitialReady()) manager.loadInterstitial()
    }

    fun disableAppReturn(manager: CASMediationManager) {
        if (managerRef?.get() == manager) {
            managerRef = null
            callback = null
        }
    }

    fun skipNextAppReturn() {
        skipNext = true
    }

    /** The app came back to the foreground in the activity. */
    fun onAppForeground(activity: Activity) {
        val manager = managerRef?.get() ?: return
        if (skipNext) {
            skipNext = false
            Logger.d("App return ad skipped")
            return
        }
        if (manager.isInterstitialReady()) manager.showInterstitial(activity, callback)
        else manager.loadInterstitial()
    }
}
