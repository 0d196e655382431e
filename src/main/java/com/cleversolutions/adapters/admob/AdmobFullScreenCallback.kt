package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards AdMob full-screen events to the owning MediationAgent and reports a failed show as the
 * AdError string.
 */
class AdmobFullScreenCallback(
    private val agent: MediationAgent
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        agent.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        agent.showFailed(error.toString())
    }

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }
}
