/*
 * Drives banner loading for one ad size on top of the shared mediation logic, keeping a queue of
 * banner containers that wait for an ad. loadContainer checks a container, queues it, and then
 * either shows last-page content at once or runs the waterfall. When an agent loads, processQueue
 * hands it to the newest matching container, and onAdError either reports the failure to waiting
 * containers or gives them last-page content. Containers are held weakly, so dropped views fall
 * out of the queue on later passes, where updateQueue compacts the list in place.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.BannerContainer
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.content.AdContentRequest
import com.cleversolutions.lastpagead.LastPageBannerAgent
import java.lang.ref.WeakReference

internal class BannerManager(
    type: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    adSize: AdSize
) : AdMediation(type, data, waterfallData, adSize) {

    val size: AdSize = adSize

    override val name: String get() = "Banner$size"

    /**
     * Weak references let queued containers be collected; cleared entries are skipped and removed
     * when the queue is next walked.
     */
    private val loadQueue = ArrayList<WeakReference<BannerContainer>>()

    override fun processQueue() {
        super.processQueue()
        while (loadQueue.isNotEmpty()) {
            // Takes the most recently queued container first, and skips references that were
            // cleared.
            val container = loadQueue.removeLast().get() ?: continue
            // A container whose size or manager no longer matches is not served; tryLoadAd lets it
            // request again through its current manager.
            if (container.size == size && container.manager == myMediationManager) {
                val agent = showIncoming(true) as? MediationBannerAgent
                if (agent != null) {
                    showBannerAgent(agent, container, true)
                    // Only one container is served per loaded ad; showBannerAgent restarts the
                    // waterfall if others still wait.
                    return
                }
                log("Loaded invalid banner")
                return
            } else {
                log("Invalid view removed from queue with size ${container.size} " +
                        "and manager ${container.manager?.managerID}")
                container.tryLoadAd()
            }
        }

        // Reached only when the queue empties without a matching container, so the loaded ad has
        // no destination.
        warning("Loaded but listener of Banner Container is not found")
    }

    override fun checkQueue() {
        if (loadQueue.isNotEmpty()) {
            processWaterfall()
        }
    }

    /**
     * Each live container of the other manager goes through loadContainer, which rechecks size and
     * manager, and then the source queue is emptied.
     */
    override fun transferQueue(manager: AdMediation) {
        if (manager is BannerManager) {
            for (weakRef in manager.loadQueue) {
                val container = weakRef.get() ?: continue
                loadContainer(container, null)
            }
            manager.loadQueue.clear()
        }
    }

    fun removeBySize(size: AdSize) {
        // Drops every queued container of the given size along with cleared references.
        updateQueue(1, size)
    }

    fun loadContainer(container: BannerContainer, request: AdContentRequest?) {
        // Removes earlier entries for this container first, so it is never queued twice.
        updateQueue(2, container)
        if (container.size != size) {
            log("Try load not match ad size")
            return
        }
        val mediationManager = myMediationManager
        if (mediationManager == null || container.manager != mediationManager) {
            log("Try load not match mediation manager")
            return
        }
        request?.destroy()

        // When the placement is disabled, the container is still queued and then told it has no
        // ad.
        if (!mediationManager.isEnabled(AdType.Banner)) {
            log("Load Banner Ad canceled. Banner placement is disabled.")
            loadQueue.add(WeakReference(container))
            container.onBannerEmpty(AdError(1002))
            return
        }
        loadQueue.add(WeakReference(container))
        container.getContext()?.apply {
            logContext = WeakReference(this)
        }
        // A container without a ready ad gets last-page content immediately if some exists,
        // returning before the waterfall; an exception there falls through to the waterfall.
        if (!container.isAdReady) {
            try {
                mediationManager.lastPageAdContent?.let {
                    showLastPage(it, container, true)
                    return
                }
            } catch (e: Throwable) {
                Logger.e("Catch Banner LastPage impression error:" + e.javaClass.name, e)
            }
        }

        checkWaterfallReset()
        processWaterfall()
    }

    override fun onAdError(errorCode: Int) {
        super.onAdError(errorCode)
        val error = AdError(errorCode)
        // With last-page content, every matching container receives it and stays queued; without
        // it, each gets the error and only autoload containers are kept.
        val lastPageAdContent = myMediationManager?.lastPageAdContent
        if (lastPageAdContent != null)
            updateQueue(0, error, lastPageAdContent)
        else
            updateQueue(0, error)
    }

    private fun showBannerAgent(
        bannerAgent: MediationBannerAgent,
        container: BannerContainer,
        processWaterfall: Boolean
    ) {
        // An agent without a view is failed and disposed, and the container is queued again to
        // retry.
        if (bannerAgent.view == null) {
            bannerAgent.warning("Show failed: view is Null")
            bannerAgent.setMessage("View is Null")
            bannerAgent.onRequestFailed(120000L, 3)
            bannerAgent.safeDisposeAd()
            loadContainer(container, null)
            return
        }

        // The wrapper becomes the agent's content listener before the container receives it on the
        // main thread.
        val wrapper = AdContentRequest(bannerAgent, this, null)
        bannerAgent.contentListener = wrapper
        CASHandler.main {
            try {
                container.onBannerReady(wrapper)
            } catch (e: Throwable) {
                log("Show failed: $e")
                container.tryLoadAd()
            }
        }

        // The waterfall continues only while other containers still wait.
        if (processWaterfall && loadQueue.isNotEmpty()) {
            checkWaterfallReset()
            processWaterfall()
        }
    }

    private fun showLastPage(
        lastPage: LastPageAdContent, container: BannerContainer, processWaterfall: Boolean
    ) {
        val context = container.getContext()
        // Builds a banner agent from last-page content at this manager's waterfall priority and
        // the container's size.
        val bannerAgent = LastPageBannerAgent(context, lastPage, waterfallPriority, container.size)
        showBannerAgent(bannerAgent, container, processWaterfall)
    }

    /**
     * instruction 0 serves or fails matching containers, 1 removes a size and 2 removes one
     * container, with data carrying the argument. Kept entries are copied forward in order and the
     * tail is trimmed, e.g. for queue [A, null, B] with instruction 2 for A, B moves to index 0
     * and indexes 2 and 1 are removed.
     */
    private fun updateQueue(instruction: Int, vararg data: Any) {
        val queueSize = loadQueue.size
        var queuePosition = 0
        for (readIndex in 0 until queueSize) {
            val weakItem = loadQueue[readIndex]
            val item = weakItem.get()
            when (instruction) {
                1 -> if (item == null || item.size == data[0]) continue
                2 -> if (item == null || item == data[0]) continue
                0 -> {
                    // For instruction 0, cleared entries and containers that no longer match are
                    // dropped.
                    if (item == null || item.size != size || item.manager != myMediationManager) continue

                    if (data.size > 1) {
                        showLastPage(data[1] as LastPageAdContent, item, false)
                    } else {
                        item.onBannerEmpty(data[0] as AdError)
                        // If auto-load enabled keep this container
                        if (!item.isAutoloadEnabled) continue
                    }
                }
            }
            // Keep this item, moving it to the front of the queue
            if (queuePosition != readIndex)
                loadQueue[queuePosition] = weakItem
            queuePosition++
        }
        if (queuePosition < loadQueue.size)
            // Removing from the end avoids shifting the remaining elements.
            for (i in loadQueue.lastIndex downTo queuePosition)
                loadQueue.removeAt(i)
    }
}
