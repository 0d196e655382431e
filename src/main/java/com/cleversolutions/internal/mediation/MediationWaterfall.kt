/*
 * Runs an ordered mediation waterfall for one ad type. run() walks netData by agentIndex, skips
 * entries whose lvl is below the current priority, creates each agent lazily through its network
 * adapter and requests agents one at a time. Load callbacks from the agent the timer tracks either
 * advance the loop or end the pass, and adapter init callbacks re-enter it at the same slot. When
 * a pass ends, nextRequest lowers priority and starts a new pass through attachController, or
 * reports the end of the waterfall. The controller is held weakly, so most paths quietly stop once
 * it is gone.
 */
package com.cleversolutions.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.ads.mediation.NotFoundIDException
import com.cleversolutions.basement.CASHandler
import org.json.JSONException
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

internal class MediationWaterfall(
    private val type: AdType,
    private val netData: List<NetData>,
    private var priority: Int,
    private var weakController: WeakReference<AdMediation>
) : Runnable, MediationInitListener, AdLogger, MediationLoadListener {

    /**
     * Slots parallel to netData: slot i holds the agent whose getIndex() is i, and null means the
     * agent is not created yet or its creation was delayed.
     */
    private val agents = arrayOfNulls<MediationAgent>(netData.size)
    /**
     * Maps a network name to the agent whose request is in flight, so at most one request per
     * network runs at a time.
     */
    private val agentsByNet = LinkedHashMap<String, MediationAgent>()
    /**
     * A value at or past the end means no pass is running; attachController sets it to 0 to start
     * one.
     */
    private var agentIndex = netData.size

    /**
     * The timer tracks one agent at a time, and only callbacks from that agent move the loop
     * forward.
     */
    private val timer = RequestTimeoutTask()

    /**
     * Builds one character per slot, with a dot for an empty slot. For example, an uncreated slot,
     * then a cached agent with status 0, then an agent with status 3 gives ".+-".
     */
    private fun logWaterfall() {
        if (AdapterManager.isDebugEnabled) {
            val controller = getController() ?: return
            val agentList = getAgents()
            if (agentList.isEmpty()) return
            val logBuilder = StringBuilder(controller.name + " Waterfall:")
            agentList.forEach { agent ->
                if (agent == null) {
                    logBuilder.append(".")
                    return@forEach
                }
                // One character per agent status
                val code = when (agent.getCurrStatus()) {
                    0 -> if (agent.isAdCached) {
                        '+'
                    } else '*'
                    1, 6 -> '_'
                    2 -> '~'
                    3 -> '-'
                    4 -> 'T'
                    7, 8 -> '>'
                    else -> '?'
                }
                logBuilder.append(code)
            }
            Log.v("CAS", logBuilder.toString())
        }
    }

    /**
     * Moves the index past the end, which marks the pass finished before nextRequest decides what
     * comes next.
     */
    private fun resetAgentIndex() {
        agentIndex = agents.size
    }

    override val context: Context?
        get() = getController()?.getContextRef()?.get()

    /**
     * Failures from agents the timer is not tracking only free their network entry. Only a failure
     * of the tracked agent moves the loop to the next slot.
     */
    override fun onFailedToLoad(agent: MediationAgent) {
        removeAgentFromNet(agent)
        if (timer.isTracking(agent)) {
            timer.cancel()
            agentIndex++
            run()
        }
    }

    override fun onLoaded(agent: MediationAgent) {
        removeAgentFromNet(agent)
        if (timer.isTracking(agent)) timer.cancel()
        val controller = getController() ?: return
        controller.updateCpm(agent.cpm, true)
        val index = agentIndex
        // The pass is still running and the loaded agent sits at or before the current slot, so
        // the pass ends here. Example: with agentIndex 3 and an agent at index 1, the pass resets
        // and nextRequest runs. With an agent at index 5, or with no pass running, only onAdReady
        // fires.
        if (index < agents.size && index >= agent.getIndex()) {
            resetAgentIndex()
            nextRequest(controller)
        } else {
            controller.onAdReady()
        }
    }

    /**
     * Re-enters run(), which reads the adapter state again for the unchanged agentIndex.
     */
    override fun onMediationInitialized(wrapper: MediationAdapter) {
        run()
    }

    override fun run() {
        val controller = getController() ?: return
        // When validateOrPost returns false, the loop exits without moving agentIndex, so a later
        // run() resumes at the same slot.
        if (!CASHandler.validateOrPost(this)) {
            log("Request was postponed.", true)
            return
        }
        while (agentIndex < agents.size) {
            val netItem = netData[agentIndex]
            // With priority 2, an entry with lvl 1 is passed over until priority drops to 1 or
            // lower.
            if (netItem.lvl < priority) {
                agentIndex++
                continue
            }
            var agent = agents[agentIndex]
            if (agent == null) {
                val adapter = AdapterManager.findAdapter(netItem.net)
                when {
                    adapter == null -> {
                        // The ErrorAgent is stored in the slot, so later passes skip this entry
                        // without looking up the adapter again.
                        agent = ErrorAgent(
                            agentIndex,
                            5,
                            "Adapter not found"
                        )
                        agent.initManager(type, this, -1.0, netItem)
                        agents[agentIndex] = agent
                        setAgent(agent)
                    }
                    // Adapter states 1 and 2 return without moving agentIndex, and
                    // onMediationInitialized resumes at this slot. Any other state leaves agent
                    // null, and the slot is passed over.
                    adapter.getState() == 0 -> {
                        agent = createAgent(agentIndex, adapter, netItem)
                    }
                    adapter.getState() == 1 -> {
                        adapter.subscribeOnInit(this)
                        adapter.initialize()
                        return
                    }
                    adapter.getState() == 2 -> {
                        adapter.subscribeOnInit(this)
                        return
                    }
                }
            }
            // Uncreated slots and ErrorAgents are never requested.
            if (agent != null && agent !is ErrorAgent) {
                val cpm = controller.getFloor()
                // Example: with a floor of 1.5 and an agent cpm of 1.2, the pass ends here and no
                // later slot is tried.
                if (cpm > 0 && agent.cpm < cpm) {
                    log("Skipped with floor $cpm")
                    resetAgentIndex()
                    break
                }
                // True means a request is running or a cached ad was reported, so the loop waits
                // for that agent's callback.
                if (requestAgent(agent)) return
            }
            agentIndex++
        }
        // Reached when the loop runs past the last slot or stops at the floor check.
        nextRequest(controller)
    }

    /**
     * Returns the first cached agent in slot order. While offline, it skips agents unless they
     * allow showing without a network.
     */
    fun findCachedAgent(): MediationAgent? {
        val isOnline = CASHandler.isNetworkConnected()
        for (agent in agents) {
            if (agent != null && agent.isAdCached) {
                if (isOnline || agent.isShowWithoutNetwork) {
                    return agent
                } else {
                    agent.log("Ready but show are not allowed without network connection")
                }
            }
        }
        return null
    }

    fun getAgents(): Array<MediationAgent?> {
        return agents
    }

    fun getController(): AdMediation? {
        return weakController.get()
    }

    fun getMediationInfo(): List<MediationInfo> = netData

    fun getStatusHandlers(): Array<AdStatusHandler> = agents.filterNotNull().toTypedArray()

    fun getNetData(): List<NetData> {
        return netData
    }

    fun getAdType(): AdType {
        return type
    }

    /**
     * True before the first attach and after each pass ends.
     */
    fun isFinished(): Boolean {
        return agentIndex >= agents.size
    }

    fun hasPriority(): Boolean {
        return priority > 0
    }

    /**
     * Returns true when the run loop should stop: status 2 counts as already requested, and a
     * cached ad is reported as a success at once. False sends the loop to the next slot.
     */
    private fun requestAgent(agent: MediationAgent): Boolean {
        if (agent.getCurrStatus() == 2) return true
        if (!agent.isRequestAllowed()) return false
        try {
            // Prevent Agent advertisement currently on screen.
            if (agent.contentListener != null) {
                agent.setMessage("Agent still visible")
                setAgent(agent)
                return false
            }
            if (agent.isAdCached) {
                agent.onRequestSuccess()
                return true
            }
            // The duplicate check uses the network name of the agent's own slot.
            val net = netData[agent.getIndex()].net
            val duplicateAgent = agentsByNet[net]
            // Skip request if another Agent of the same network is in progress
            if (duplicateAgent != null && duplicateAgent != agent) {
                agent.setMessage("Another is already processed")
                setAgent(agent)
                return false
            }
            agent.setMessage(null)
            agent.log("Begin request", true)
            // The agent is registered before the timer starts, so a callback can always remove it.
            agentsByNet[net] = agent
            timer.start(agent, 5L)
            setAgent(agent)
            return true
        } catch (e: Throwable) {
            val message = "${type.name}\t[${agent.network}] request error: "
            Log.e("CAS", "Catch $message:${e.javaClass.name}", e)
            agent.setMessage(e.toString())
            agent.onRequestFailed(120000L, 3)
            agent.safeDisposeAd()
            removeAgentFromNet(agent)
            setAgent(agent)
            return false
        }
    }

    /**
     * If no pass is running, a fresh pass starts at slot 0. Otherwise the running pass keeps its
     * position, and only the cpm of a cached agent is reported. In both cases run() is posted
     * instead of called directly.
     */
    fun attachController(controller: AdMediation) {
        weakController = WeakReference(controller)
        if (isFinished()) {
            agentIndex = 0
            log("Begin request with priority $priority")
        } else {
            val cachedAgent = findCachedAgent()
            if (cachedAgent != null) controller.updateCpm(cachedAgent.cpm, false)
        }
        CASHandler.post(this)
    }

    /**
     * Try to process Agent without waterfall condition
     */
    fun requestFreeAgent(agent: MediationAgent) {
        // Creates a new agent in the slot, replacing its current contents, without requesting it
        // or moving agentIndex.
        val i = agent.getIndex()
        if (i > -1 && i < netData.size) {
            val netItem = netData[i]
            val adapter = AdapterManager.findAdapter(netItem.net)
            if (adapter != null) {
                createAgent(i, adapter, netItem)
            } else {
                logMessage("Try Free agent but Network Adapter not found.")
            }
        } else {
            logMessage("Try Free agent with invalid index: $i")
        }
    }

    /**
     * Finds the first CPM in the waterfall below the given value.
     */
    fun findCpmBelow(value: Double): Double {
        // Example: for a value of 2.0, with slots [agent at 3.0, agent with status 3 at 1.0, empty
        // slot whose settings give 1.5], the result is 1.5. The method returns -5.0 when no slot
        // is below the value.
        for (index in agents.indices) {
            val agent = agents[index]
            if (agent != null) {
                if (agent.getCurrStatus() != 3 && agent.cpm < value) {
                    return agent.cpm
                }
            } else {
                if (index >= getNetData().size) continue
                // Agent not created yet: use the eCPM from the settings.
                val cpm = getFloorFromSettings(getNetData()[index])
                if (cpm > 0 && cpm < value) return cpm
            }
        }
        return -5.0
    }

    private fun removeAgentFromNet(agent: MediationAgent) {
        // The entry is removed only when it maps to this same agent, so another agent of the same
        // network keeps its entry.
        if (agentsByNet.isNotEmpty()) {
            val net = netData[agent.getIndex()].net
            val duplicateAgent = agentsByNet[net]
            if (duplicateAgent == agent) agentsByNet.remove(net)
        }
    }

    private fun formatLog(message: String): String {
        val name = getController()?.name ?: "Detached"
        return "$name Waterfall | $message"
    }

    private fun createAgent(
        i: Int,
        adapter: MediationAdapter,
        netItem: NetData
    ): MediationAgent? {
        // On ActivityNotFoundException the slot is set to null, so a later run() tries to create
        // the agent again. Any other throwable stores an ErrorAgent with load code 6, which run()
        // never requests.
        var agent: MediationAgent? = null
        try {
            val created = when (type) {
                AdType.Banner -> createBannerAgent(adapter, netItem)
                AdType.Interstitial -> adapter.initInterstitial(netItem)
                AdType.Rewarded -> adapter.initRewarded(netItem)
                else -> throw NotImplementedError()
            }
            created.setIndex(i)
            created.setLoadListener(this)
            created.log("Agent created", true)
            agent = created
        } catch (e: ActivityNotFoundException) {
            log("${netItem.net} Init Agent delayed: $e")
        } catch (e: Throwable) {
            logMessage("${netItem.net} Invalid configuration: ${e.localizedMessage}")
            agent = ErrorAgent(i, 6, e.localizedMessage)
            agent.setLoadCode(6)
        }
        agents[i] = agent
        if (agent != null) {
            val cpm = getFloorFromSettings(netItem)
            agent.initManager(type, this, cpm, netItem)
            setAgent(agent)
        }
        return agent
    }

    @Throws(NotFoundIDException::class, JSONException::class)
    private fun createBannerAgent(
        adapter: MediationAdapter,
        netItem: NetData
    ): MediationBannerAgent {
        // Expects the controller to be a BannerManager. The !! throws when the controller is
        // detached, and createAgent turns that into an ErrorAgent.
        val bannerManager = getController()!! as BannerManager
        var agent: MediationBannerAgent
        try {
            // Pass the banner size to the adapter
            agent = adapter.initBanner(netItem, bannerManager.size)
        } catch (e: Throwable) {
            // If the fallback without size throws NotImplementedError, the first exception is
            // rethrown. Any other exception from the fallback propagates as it is.
            try {
                // Fall back to the adapter's initializer without size
                agent = adapter.initBanner(netItem)
            } catch (e2: NotImplementedError) {
                throw e
            }
        }
        // The banner manager's size is applied after either initializer.
        agent.setSize(bannerManager.size)
        agent.validateSize()
        return agent
    }

    /**
     * @return the eCPM of the network from the ads settings, or -1 when not set
     */
    private fun getFloorFromSettings(netItem: NetData): Double {
        val settings = getController()?.myMediationManager?.getSettings()
        if (settings == null) return -1.0

        // The netItem's position in settings.providers indexes the ad type's array. Example:
        // providers [A, B] with iEcpm [2.5, 1.0] gives 1.0 for B on Interstitial.
        val ecpmArray = when (getAdType()) {
            AdType.Banner -> settings.bEcpm
            AdType.Interstitial -> settings.iEcpm
            AdType.Rewarded -> settings.rEcpm
            else -> return -1.0
        }
        if (ecpmArray.isNotEmpty()) {
            val index = settings.providers.indexOf(netItem)
            if (index > -1 && index < ecpmArray.size) {
                return ecpmArray[index].toDouble()
            }
        }
        return -1.0
    }

    /**
     * agentIndex is already past the end on every call path here, so attachController starts a
     * fresh pass at the lowered priority. A cached agent is reported as ready first. At priority 0
     * the controller gets onWaterfallEnd instead.
     */
    private fun nextRequest(controller: AdMediation) {
        logWaterfall()
        if (hasPriority()) {
            priority--
            if (findCachedAgent() != null) {
                controller.onAdReady()
            }
            attachController(controller)
        } else {
            controller.onWaterfallEnd()
        }
    }

    /**
     * Every agent change goes to the controller. Status 7 or 8 also triggers onAgentFinished.
     */
    override fun setAgent(agent: MediationAgent) {
        val controller = getController() ?: return
        controller.onAgentChanged(agent)
        val status = agent.getCurrStatus()
        if (status == 7 || status == 8) {
            controller.onAgentFinished()
        }
    }

    /**
     * Non-verbose messages flush the adapter log even when debug is off, while verbose messages
     * are dropped unless debug is on.
     */
    override fun log(message: String, isVerbose: Boolean) {
        if (AdapterManager.isDebugEnabled) {
            val msg = formatLog(message)
            if (isVerbose) Log.v("CAS", msg)
            else {
                Log.d("CAS", msg)
                AdapterManager.flushLog()
            }
        } else if (!isVerbose) {
            AdapterManager.flushLog()
        }
    }

    /**
     * Warnings are logged whatever the debug flag is.
     */
    override fun logMessage(message: String) {
        Log.w("CAS", formatLog(message))
    }
}
