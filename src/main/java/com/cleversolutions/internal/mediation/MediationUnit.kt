package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationTestUnit
import com.cleversolutions.internal.SettingsStorage

/**
 * What a waterfall agent and a bidding unit share: status, price, network and the request lifecycle.
 *
 * Status codes: 0 - ready or idle, 1 - ignored, 2 - loading, 3 - failed, 4 - timeout,
 * 5 - adapter not found, 6 - invalid configuration, 7 - shown, 8 - closed.
 */
abstract class MediationUnit : MediationTestUnit {

    private var currStatus = 0
    private var lastError = ""
    private var cooldownUntil = 0L
    private var ignored = false
    private var accuracy = 0

    /** The price in USD per thousand impressions. */
    override var cpm: Double = -1.0
        internal set

    override var adType: AdType = AdType.None
        internal set

    override val network: String
        get() = getNetInfo()?.net ?: ""

    override val identifier: String
        get() = getNetInfo()?.identifier ?: ""

    override val priceAccuracy: Int
        get() = accuracy

    override val status: String
        get() = when (currStatus) {
            0 -> if (isAdCached) "Ready" else "Waiting"
            1 -> "Ignored"
            2 -> "Loading"
            3 -> "Failed"
            4 -> "Timeout"
            5 -> "Adapter not found"
            6 -> "Invalid configuration"
            7 -> "Shown"
            else -> "Closed"
        }

    override val error: String
        get() = lastError

    override val isAdCached: Boolean
        get() = currStatus == 0 && cooldownUntil == 0L && !ignored && isLoaded

    override val versionInfo: String
        get() = ""

    override val creativeIdentifier: String?
        get() = null

    internal var isLoaded = false

    internal abstract fun getNetInfo(): NetData?

    fun getCurrStatus(): Int = currStatus

    internal fun setStatus(value: Int) {
        currStatus = value
        onStatusChanged()
    }

    internal open fun onStatusChanged() {}

    fun setPriceAccuracy(value: Int) {
        accuracy = value
    }

    fun setMessage(message: String?) {
        lastError = message ?: ""
    }

    override fun toggleIgnoreMode() {
        ignored = !ignored
        setStatus(if (ignored) 1 else 0)
    }

    fun isRequestAllowed(): Boolean {
        if (ignored) return false
        if (cooldownUntil > System.currentTimeMillis()) return false
        cooldownUntil = 0L
        return true
    }

    /** Marks the request started, before [RequestTimeoutTask] waits for it. */
    open fun beginRequest() {
        isLoaded = false
        lastError = ""
        setStatus(2)
    }

    open fun onRequestSuccess() {
        isLoaded = true
        cooldownUntil = 0L
        setStatus(0)
    }

    /**
     * @param delay milliseconds before the next request is allowed
     * @param status the status of the failure
     */
    open fun onRequestFailed(delay: Long, status: Int) {
        isLoaded = false
        cooldownUntil = if (delay > 0) System.currentTimeMillis() + delay else 0L
        setStatus(status)
    }

    open fun onRequestTimeout() {
        if (currStatus != 2) return
        log("Timeout")
        setMessage("Timeout")
        onRequestFailed(SettingsStorage.requestTimeout, 4)
    }

    open fun log(message: String, isVerbose: Boolean = false) {
        val text = "${adType.name}\t[$network] $message"
        if (isVerbose) {
            if (AdapterManager.isDebugEnabled) Log.v("CAS", text)
        } else {
            Log.d("CAS", text)
        }
    }

    fun warning(message: String) {
        Log.w("CAS", "${adType.name}\t[$network] $message")
    }
}
