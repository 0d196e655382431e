/*
 * Routes IronSource demand-only interstitial and rewarded callbacks, which arrive keyed only by
 * placement id, to the mediation agent registered for that placement. createAgent builds an agent
 * by format and registers it in one of two maps, and each callback looks the placement up in the
 * matching map and forwards the event. A callback for an unregistered or null placement is
 * dropped. Load errors go through handleLoadError, which turns IronSource error codes into
 * mediation failure codes. Each agent checks the SDK's readiness before loading or showing, so a
 * placement that is already ready is reported as loaded without a new request.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * An agent gets events only if it was made by createAgent on this same instance, because the
 * callbacks read only this instance's two maps.
 */
class IronSourceDemandOnlyListener : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {

    /**
     * Keyed by placement id, so a second agent for the same placement replaces the first, and the
     * first gets no more callbacks.
     */
    private val interstitialAgents = LinkedHashMap<String, MediationAgent>()
    private val rewardedAgents = LinkedHashMap<String, MediationAgent>()

    /**
     * The target listener is passed in explicitly; createAgent passes this, so the agent lands in
     * its own instance's maps.
     */
    private fun putAgent(
        type: Int,
        listener: IronSourceDemandOnlyListener,
        placementId: String,
        agent: MediationAgent
    ) {
        // Type 2 is the interstitial format, any other type is rewarded
        val map = if (type == 2) {
            listener.interstitialAgents
        } else {
            listener.rewardedAgents
        }
        map[placementId] = agent
    }

    // Maps IronSource error codes to mediation load failures
    private fun handleLoadError(agent: MediationAgent?, ironSourceError: IronSourceError?) {
        // A null agent means the placement was never registered, so the error is dropped.
        if (agent == null) return

        // A null error has a null code and falls to the else branch, whose message then reads
        // "null Code: null".
        when (ironSourceError?.errorCode) {
            // Both cap codes report mediation code 1004 with 360.0f, the largest third value used
            // here.
            524, 526 -> agent.onAdFailedToLoad(
                "Reached cap limit",
                1004,
                360.0f
            )

            604 -> agent.onAdFailedToLoad(
                "Frequency capped",
                0,
                10.0f
            )

            520 -> agent.onAdFailedToLoad("No Internet", 2, 10.0f)
            // Any of these eight codes reports "Not initialized" with code 0, the same code and
            // third value as the frequency cap.
            600, 603, 601, 612, 602, 607, 508, 1010 -> agent.onAdFailedToLoad(
                "Not initialized",
                0,
                10.0f
            )

            1057 -> agent.onAdFailedToLoad("Expired ads", 3, 1.0f)

            // No Fill uses the two-argument overload, so no third value is passed.
            509, 1158, 1024, 1035, 606, 1058, 510 ->
                agent.onAdFailedToLoad("No Fill", 3)

            // The SDK's own message is kept; the !! cannot throw here, because matching a numeric
            // code means the error was non-null.
            1021, 616, 615, 1020, 506, 505, 1029, 1031, 501, 502, 527 ->
                agent.onAdFailedToLoad(
                    ironSourceError!!.errorMessage,
                    6,
                    360.0f
                )

            else -> agent.onAdFailedToLoad(
                "${ironSourceError?.errorMessage} Code: ${ironSourceError?.errorCode}",
                0
            )
        }
    }

    /**
     * Type 2 builds an interstitial agent; any other value, for example 1, builds a rewarded one,
     * which matches how putAgent picks the map.
     */
    fun createAgent(placementId: String, type: Int): MediationAgent {
        val agent = if (type == 2) {
            DemandOnlyInterstitialAgent(placementId)
        } else {
            DemandOnlyRewardedAgent(placementId)
        }
        // Registration is passed to CASHandler.main as a block rather than done inline, so
        // callbacks find the agent only after that block has run.
        CASHandler.main {
            putAgent(type, this, placementId, agent)
        }
        return agent
    }

    override fun onInterstitialAdReady(placementId: String?) {
        interstitialAgents[placementId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(
        placementId: String?,
        ironSourceError: IronSourceError?
    ) {
        handleLoadError(interstitialAgents[placementId], ironSourceError)
    }

    override fun onInterstitialAdOpened(placementId: String?) {
        interstitialAgents[placementId]?.onAdShown()
    }

    override fun onInterstitialAdClosed(placementId: String?) {
        interstitialAgents[placementId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(
        placementId: String?,
        ironSourceError: IronSourceError?
    ) {
        // A null error or a null message is reported as "Empty error".
        interstitialAgents[placementId]?.showFailed(
            ironSourceError?.errorMessage ?: "Empty error"
        )
    }

    override fun onInterstitialAdClicked(placementId: String?) {
        interstitialAgents[placementId]?.onAdClicked()
    }

    override fun onRewardedVideoAdLoadSuccess(placementId: String?) {
        rewardedAgents[placementId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(
        placementId: String?,
        ironSourceError: IronSourceError?
    ) {
        handleLoadError(rewardedAgents[placementId], ironSourceError)
    }

    override fun onRewardedVideoAdOpened(placementId: String?) {
        rewardedAgents[placementId]?.onAdShown()
    }

    override fun onRewardedVideoAdClosed(placementId: String?) {
        rewardedAgents[placementId]?.onAdClosed()
    }

    override fun onRewardedVideoAdShowFailed(
        placementId: String?,
        ironSourceError: IronSourceError?
    ) {
        rewardedAgents[placementId]?.showFailed(
            ironSourceError?.errorMessage ?: "Empty error"
        )
    }

    override fun onRewardedVideoAdClicked(placementId: String?) {
        rewardedAgents[placementId]?.onAdClicked()
    }

    override fun onRewardedVideoAdRewarded(placementId: String?) {
        // The rewarded callback is reported as completion; onRewardedVideoAdClosed separately
        // reports closure.
        rewardedAgents[placementId]?.onAdCompleted()
    }

    /**
     * Drives one interstitial placement through the static IronSource demand-only API; results
     * come back through the outer listener, not through this class.
     */
    private class DemandOnlyInterstitialAgent(
        private val placementId: String
    ) : MediationAgent() {

        override fun requestAd() {
            // If the placement is already ready, it reports loaded at once; otherwise it starts a
            // load whose result arrives through onInterstitialAdReady or
            // onInterstitialAdLoadFailed.
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(findActivity(), placementId)
            }
        }

        override fun showAd() {
            // Only when the agent's context is an Activity is it handed to ContextProvider before
            // showing; otherwise the show goes ahead without that update.
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                (context as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyInterstitial(placementId)
            } else {
                showFailed("Ad Not Ready")
            }
        }

        override val creativeIdentifier get() = placementId
        override val versionInfo get() = IronSourceUtils.getSDKVersion()
        override val isShowWithoutNetwork: Boolean
            get() = false
    }

    /**
     * Same flow as the interstitial agent, but it uses the rewarded-video availability, load and
     * show calls.
     */
    private class DemandOnlyRewardedAgent(
        private val placementId: String
    ) : MediationAgent() {

        override fun requestAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(findActivity(), placementId)
            }
        }

        override fun showAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                (context as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyRewardedVideo(placementId)
            } else {
                showFailed("Ad Not Ready")
            }
        }

        override val creativeIdentifier get() = placementId
        override val versionInfo get() = IronSourceUtils.getSDKVersion()
        override val isShowWithoutNetwork: Boolean
            get() = false
    }
}
