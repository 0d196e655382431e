/*
 * Coordinates ad loading and display for one manager ID. Most public calls are wrapped in
 * MediationTask runnables, posted through CASHandler.selft and run by numeric action code, so
 * state changes happen on that handler rather than on the caller's thread. Settings come from demo
 * data, from cached storage, or from RemoteSettingsLoader, which reports back through
 * updateRemoteSettings. Each path reaches createMediation, either directly or through task 14.
 * createMediation rebuilds the interstitial, rewarded and banner mediations from the current
 * settings and carries old state across with transferFrom, and the init listener is handed to the
 * main handler once, after the first successful build.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AppEnvironment
import com.cleversolutions.internal.AppReturnManager
import com.cleversolutions.internal.BannerContainer
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.MediationBuilder
import com.cleversolutions.internal.RemoteSettingsLoader
import com.cleversolutions.internal.SettingsStorage
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.content.AdContentRequest
import com.cleversolutions.internal.content.FullscreenAdTracker
import java.lang.ref.WeakReference

/**
 * Mediation objects hold this manager only through a WeakReference, so the manager's lifetime does
 * not depend on them.
 */
internal class CASMediationManager(builder: MediationBuilder) : MediationManager {

    override val managerID: String = builder.managerID
    private val demoAdMode: Boolean = builder.demoAdMode

    private val adLoadEvent = CASEvent<AdLoadCallback>()
    private val onStatusChangedEvent = CASEvent<AdStatusListener>()

    private var initListener: OnInitializationListener? = builder.initListener
    /**
     * Bitmask of enabled formats. Task 7 and createMediation treat 1 as banner, 2 as interstitial
     * and 4 as rewarded.
     */
    private var enabledFlags = builder.enabledFlags
    /**
     * Pending settings retry. It is cancelled and cleared by task 14, so a queued retry cannot
     * post a second update after one has arrived.
     */
    private var loadTimeoutJob: CASJob? = null

    /**
     * Starts as an empty AdsSettingsData. It is replaced in initialize or by task 14 before
     * createMediation reads it.
     */
    private var settings = AdsSettingsData()

    /**
     * These placeholders have empty unit arrays, so calls made before createMediation still find
     * an object. createMediation replaces them and may copy their state into the new ones.
     */
    private var interstitialMediation = AdMediation(AdType.Interstitial, settings, IntArray(0), null)
    private var rewardedMediation = AdMediation(AdType.Rewarded, settings, IntArray(0), null)
    /**
     * Keyed by banner size and filled lazily by addBanner. createMediation rebuilds one
     * BannerManager for every size already present.
     */
    private var bannerMediations = LinkedHashMap<AdSize, BannerManager>()

    private var bannerSize: AdSize = AdSize.BANNER
    /**
     * A non-null value with an empty destinationURL is rejected with a logged error, and the
     * previous value stays. Null is always accepted and clears the content.
     */
    override var lastPageAdContent: LastPageAdContent? = null
        set(value) {
            if (value != null && value.destinationURL.isEmpty()) {
                Logger.e(
                    "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content."
                )
            } else {
                field = value
            }
        }

    override val onAdLoadEvent: CASEvent<AdLoadCallback>
        get() = adLoadEvent
    override val onStatusChanged: CASEvent<AdStatusListener>
        get() = onStatusChangedEvent

    /**
     * The same weak reference is given to both placeholder mediations and registered in
     * AppEnvironment under managerID.
     */
    init {
        val mediationRef = WeakReference(this)
        interstitialMediation.setMediationRef(mediationRef)
        rewardedMediation.setMediationRef(mediationRef)
        AppEnvironment.register(managerID, mediationRef)
    }

    override fun getBannerSize(): AdSize {
        return bannerSize
    }

    override fun setBannerSize(value: AdSize) {
        if (bannerSize == value) return
        Logger.v(
            "Banner size changed to ${value}"
        )
        CASHandler.selft(MediationTask(8, bannerSize, value))
        bannerSize = value
    }

    override fun isDemoAdMode(): Boolean {
        return demoAdMode
    }

    /**
     * Queued as task 7. isEnabled reads enabledFlags directly, so it can report the old state
     * until that task runs.
     */
    override fun setEnabled(type: AdType, value: Boolean) {
        Logger.v(
            "Set enabled processing by user of type ${type} to $value"
        )
        CASHandler.selft(MediationTask(7, type, value))
    }

    override fun isEnabled(type: AdType): Boolean {
        // For example, with enabledFlags 6 (binary 110) and a flag of 2, 6 and 2 is 2, so the
        // result is true. A flag of 1 gives 0, so it is false.
        val flag = type.toFlag()
        return enabledFlags and flag == flag
    }

    override fun enableAppReturnAds(callback: AdCallback) {
        CASHandler.selft(MediationTask(16, callback))
    }

    override fun disableAppReturnAds() {
        CASHandler.selft(MediationTask(17))
    }

    override fun skipNextAppReturnAds() {
        CASHandler.selft(MediationTask(18))
    }

    override fun getMediationStatus(
        type: AdType
    ): List<AdStatusHandler> {
        // Returns an empty list when no mediation exists for the type, for example a banner size
        // that has never been added.
        return getInternalRef(type, false, bannerSize)?.second ?: emptyList()
    }

    override fun getMediationOrder(type: AdType): List<MediationInfo> {
        return getInternalRef(type, false, bannerSize)?.first ?: emptyList()
    }

    override fun loadInterstitial() {
        CASHandler.selft(MediationTask(2))
    }

    override fun loadRewardedAd() {
        CASHandler.selft(MediationTask(3))
    }

    @Suppress("DEPRECATION")
    override fun loadRewardedVideo() {
        loadRewardedAd()
    }

    override fun isFullscreenAdVisible(): Boolean {
        return FullscreenAdTracker.isVisible()
    }

    override fun isInterstitialReady(): Boolean {
        return interstitialMediation.checkReady(true, true)
    }

    override fun isRewardedAdReady(): Boolean {
        return rewardedMediation.checkReady(true, false)
    }

    @Suppress("DEPRECATION")
    override fun isAdReady(type: AdType): Boolean {
        // Banners are checked only for the current bannerSize. A missing entry or any exception
        // thrown by the check gives false.
        return if (type != AdType.Banner) {
            getMediationFor(type)?.checkReady(true, true) == true
        } else try {
            bannerMediations[bannerSize]?.checkReady(false, false) == true
        } catch (e: Throwable) {
            false
        }
    }

    override fun showInterstitial(
        activity: Activity,
        callback: AdCallback?
    ) {
        CASHandler.selft(MediationTask(4, activity, callback))
    }

    override fun showRewardedAd(
        activity: Activity,
        callback: AdCallback?
    ) {
        CASHandler.selft(MediationTask(5, activity, callback))
    }

    @Deprecated("")
    @Suppress("DEPRECATION")
    override fun show(type: AdType, callback: AdCallback?) {
        // This older overload passes a null activity into tasks 4 and 5. Every other type only
        // logs an error.
        @Suppress("DEPRECATION")
        if (type == AdType.Interstitial) {
            CASHandler.selft(MediationTask(4, null, callback))
        } else if (type == AdType.Rewarded) {
            CASHandler.selft(MediationTask(5, null, callback))
        } else {
            Logger.e(
                "You are trying to show an invalid ad type. Only Interstitial and Rewarded Ads are supported."
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun show(type: AdType) {
        show(type, null)
    }

    /**
     * The checks run in priority order: demo settings, then cached settings already marked actual,
     * then the disableServerUpdate metadata flag, then a remote load. Only the remote path can
     * leave mediation unbuilt for now.
     */
    fun initialize(builder: MediationBuilder) {
        if (isDemoAdMode()) {
            Logger.d(
                "Apply DEMO ad data for test"
            )
            settings = SettingsStorage.demoSettings
            createMediation()
            return
        }
        settings = SettingsStorage.loadSettings(
            AppEnvironment.context,
            managerID
        )
        if (settings.actual) {
            Logger.d(
                "Remote Settings loaded from cache"
            )
            createMediation()
            return
        }
        if (AdapterManager.metaData?.get("disableServerUpdate") == "1") {
            Logger.w(
                "LoadRemote: Server Update disabled by metadata"
            )
            createMediation()
            return
        }
        Logger.d("Require update Remote Settings")
        val load = RemoteSettingsLoader(
            this, enabledFlags, builder.appId, builder.appKey
        )
        if (load.needsUpdate()) {
            // The retry is scheduled even when there is no network. initListener is not cleared
            // here, so after a "No network" failure the same listener can later be called with
            // success once createMediation runs.
            scheduleSettingsRetry()
            if (!load.isNetworkAvailable) {
                initListener?.onInitialization(false, "No network")
            }
        } else {
            createMediation()
        }
    }

    /**
     * Entry point for loaded settings. A null argument means the load failed, and it still
     * triggers a rebuild through task 14.
     */
    fun updateRemoteSettings(settings: AdsSettingsData?) {
        postSettingsUpdate(settings)
    }

    private fun postSettingsUpdate(asset: AdsSettingsData?) {
        CASHandler.selft(MediationTask(14, asset))
    }

    private fun createMediation() {
        // This local shadows the settings field for the rest of the method.
        val settings = getSettings()
        AppEnvironment.register(this)
        AdapterManager.setCancelNetLevel(settings.cancelNetLvl)
        // A value of -1 or lower leaves the current global interval unchanged.
        if (settings.banner_refresh > -1) {
            CAS.settings.bannerRefreshInterval = settings.banner_refresh
            Logger.d(
                "The interval display Banner between load next Ad changed " +
                        "to ${settings.banner_refresh} seconds by Remote Settings"
            )
        }
        if (settings.inter_delay > -1) {
            CAS.settings.interstitialInterval = settings.inter_delay
            Logger.d(
                "The interval between impressions Interstitial Ad changed " +
                        "to ${settings.inter_delay} seconds by Remote Settings"
            )
        }
        Logger.d(
            "Create mediation with layers: ${settings.providers.size}"
        )
        // Marks these settings as current, which is the flag initialize checks on cached settings.
        settings.actual = true
        // The index advances for null entries too, so each provider keeps the index of its
        // position in the list.
        var i = 0
        for (provider in settings.providers) {
            if (provider != null) {
                AdapterManager.addProvider(provider, getSettings(), i)
            } else {
                Logger.w("Create are empty info")
            }
            i++
        }
        DeviceInfo.initialize(
            AppEnvironment.context,
            settings,
            managerID
        )
        AdapterManager.start()
        if (isDemoAdMode()) {
            Logger.e(
                "Initialization complete in TEST AD MODE " +
                        "by CAS version: ${CAS.getSDKVersion()} " +
                        "for enabled placements: ${enabledFlags.toString(2)}\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "Make sure you replace these test ad mode to FALSE before publishing your app.\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            Log.d(
                "CAS",
                "Initialization complete with id: $managerID " +
                        "by CAS version: ${CAS.getSDKVersion()} " +
                        "for enabled placements: ${enabledFlags.toString(2)}"
            )
            val context = AppEnvironment.contextOrNull
            if (context != null) {
                if (SettingsStorage.shouldLog(context)) {
                    Log.d(
                        "CAS",
                        SettingsStorage.getLogInfo(context)
                    )
                }
            }
        }
        val mediationRef = WeakReference(this)
        // Each existing banner size gets a fresh BannerManager built from the new settings, and
        // the old manager's state is carried over with transferFrom.
        val banners = bannerMediations.mapValues { (size, old) ->
            val next = BannerManager(AdType.Banner, settings, settings.Banner, size)
            next.setMediationRef(mediationRef)
            next.transferFrom(old)
            return@mapValues next
        }
        bannerMediations = LinkedHashMap(banners)

        val interstitial = AdMediation(AdType.Interstitial, settings, settings.Interstitial, null)
        interstitial.setMediationRef(mediationRef)
        // Old interstitial state is carried over only while bit 2 is set. Otherwise the new
        // mediation starts empty.
        if (enabledFlags and 2 == 2) {
            interstitial.transferFrom(interstitialMediation)
        }
        interstitialMediation = interstitial

        val rewarded = AdMediation(AdType.Rewarded, settings, settings.Rewarded, null)
        rewarded.setMediationRef(mediationRef)
        if (enabledFlags and 4 == 4) {
            rewarded.transferFrom(rewardedMediation)
        }
        rewardedMediation = rewarded

        // The field is cleared before the task is posted, so later calls to createMediation (for
        // example, after another task 14) do not report success again.
        val listener = initListener
        if (listener != null) {
            initListener = null
            CASHandler.main(MediationTask(15, listener))
        }
    }

    private fun scheduleSettingsRetry() {
        // Delay is 1000 * 10 ms, which is 10 seconds. Each run either posts an update or schedules
        // itself again, so retries continue until the network check passes.
        loadTimeoutJob = CASHandler.post(1000 * 10L) {
            retrySettingsLoad()
        }
    }

    private fun retrySettingsLoad() {
        if (CASHandler.isNetworkConnected()) {
            postSettingsUpdate(null)
        } else {
            scheduleSettingsRetry()
        }
    }

    fun getSettings(): AdsSettingsData {
        return settings
    }

    /**
     * Only interstitial and rewarded have a mediation here. Banners live in bannerMediations and
     * return null.
     */
    fun getMediationFor(
        type: AdType
    ): AdMediation? {
        @Suppress("DEPRECATION")
        return when (type) {
            AdType.Interstitial -> {
                interstitialMediation
            }
            AdType.Rewarded -> {
                rewardedMediation
            }
            else -> null
        }
    }

    /**
     * Runs on the handler as task 11. The first container of a given size creates and stores that
     * size's BannerManager, and later containers of the same size reuse it.
     */
    fun addBanner(
        container: BannerContainer,
        content: AdContentRequest?
    ) {
        val size = container.size
        val manager = bannerMediations[size]
        if (manager == null) {
            val settings = getSettings()
            val next = BannerManager(AdType.Banner, settings, settings.Banner, size)
            next.setMediationRef(WeakReference(this))
            bannerMediations[size] = next
            next.loadContainer(container, content)
            return
        }
        manager.loadContainer(container, content)
    }

    /**
     * Use this from other threads: it defers addBanner to the handler instead of touching
     * bannerMediations directly.
     */
    fun queueBannerLoad(
        container: BannerContainer,
        content: AdContentRequest?
    ) {
        val task = MediationTask(11, container, content)
        CASHandler.selft(task)
    }

    /**
     * Listeners are called synchronously on the current thread. The next node is read before each
     * call, so a listener that removes itself does not break the walk. An exception is logged, and
     * the remaining listeners still run.
     */
    fun notifyAdStatusChanged(status: AdStatusHandler) {
        var next = onStatusChangedEvent.root
        while (next != null) {
            val nextUp = next.next
            try {
                next.value.onAdStatusChanged(status)
            } catch (t: Throwable) {
                Log.e("CAS", "Catched SafeEvent", t)
            }
            next = nextUp
        }
    }

    override fun getInternalRef(
        type: AdType,
        bidding: Boolean,
        size: AdSize?
    ): Pair<List<MediationInfo>, List<AdStatusHandler>>? {
        // A null size, or a size never added, finds no banner manager and returns null.
        val mediation = if (type == AdType.Banner) {
            bannerMediations[size]
        } else {
            getMediationFor(type)
        }
        if (mediation != null) {
            return if (bidding) {
                // Bidding units paired with their mediation info
                val units: List<BiddingUnit> = mediation.getBiddingManager().units
                // The same unit list fills both halves, since each BiddingUnit also serves as its
                // own status handler.
                Pair(units.map { it.data }, units)
            } else {
                Pair(
                    mediation.getWaterfall().getMediationInfo(),
                    mediation.getWaterfall().getStatusHandlers().asList()
                )
            }
        }
        return null
    }

    override fun getLastActiveMediation(type: AdType): String {
        return ""
    }

    @Deprecated("")
    override fun hideBanner() {
    }

    override fun isValidCallback(type: AdType, callback: AdCallback): Boolean {
        return false
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun setManualPauseControl(value: Boolean) {
    }

    /**
     * Both arguments are untyped and are cast according to actionCode in run. Codes with no branch
     * do nothing.
     */
    private inner class MediationTask(
        private val actionCode: Int,
        private val firstArg: Any? = null,
        private val secondArg: Any? = null
    ) : Runnable {

        override fun run() {
            when (actionCode) {
                2 -> {
                    interstitialMediation.prepareLoad()
                    interstitialMediation.startLoad()
                }
                3 -> {
                    rewardedMediation.prepareLoad()
                    rewardedMediation.startLoad()
                }
                // The safe casts turn a null or mismatched argument into null instead of throwing.
                // The third argument is true for interstitial and false for rewarded.
                4 -> {
                    interstitialMediation.showAd(
                        firstArg as? Activity, secondArg as? AdCallback, true
                    )
                }
                5 -> {
                    rewardedMediation.showAd(
                        firstArg as? Activity, secondArg as? AdCallback, false
                    )
                }
                7 -> {
                    // Hard casts: task 7 must always be posted with an AdType and a Boolean.
                    val format = firstArg as AdType
                    val set = secondArg as Boolean
                    val flag = format.toFlag()
                    if (set) {
                        // Enabling sets the bit and asks the matching mediation, or every banner
                        // manager, to process ads. Disabling only clears the bit. For example,
                        // flags 7 with flag 2 cleared gives 7 and inv(2), which is 5.
                        enabledFlags = enabledFlags or flag
                        when (flag) {
                            1 -> {
                                bannerMediations.forEach {
                                    it.value.processAds()
                                }
                            }
                            2 -> interstitialMediation.processAds()
                            4 -> rewardedMediation.processAds()
                        }
                    } else {
                        enabledFlags = enabledFlags and flag.inv()
                    }
                }
                8 -> {
                    // firstArg is the previous banner size and secondArg is the new one, as posted
                    // by setBannerSize.
                    val size = firstArg as AdSize
                    bannerMediations[size]?.removeBySize(secondArg as AdSize)
                }
                11 -> {
                    addBanner(
                        firstArg as BannerContainer,
                        secondArg as? AdContentRequest
                    )
                }
                14 -> {
                    // The pending retry is cancelled first so it cannot post another update after
                    // this one.
                    loadTimeoutJob?.cancel()
                    loadTimeoutJob = null
                    val asset = firstArg as? AdsSettingsData
                    if (asset != null) {
                        Logger.d(
                            "Update Remote settings success"
                        )
                        // On failure the existing settings are kept, and createMediation still
                        // runs, so mediation is built from cached or default data.
                        settings = asset
                    } else {
                        Logger.d(
                            "Update Remote settings failed"
                        )
                    }
                    createMediation()
                }
                15 -> { // Successful mediation initialization
                    (firstArg as OnInitializationListener).onInitialization(true, null)
                }
                16 -> {
                    // Registers this manager with AppReturnManager together with the caller's
                    // callback, which must be an AdCallback.
                    AppReturnManager.enableAppReturn(
                        this@CASMediationManager, firstArg as AdCallback
                    )
                }
                17 -> {
                    AppReturnManager.disableAppReturn(this@CASMediationManager)
                }
                18 -> {
                    AppReturnManager.skipNextAppReturn()
                }
            }
        }
    }
}
