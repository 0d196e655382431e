package com.cleversolutions.internal

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.CASMediationManager
import com.cleversolutions.internal.mediation.AdapterManager

/**
 * What the app sets for a mediation manager, and the call that creates and initializes it.
 */
class MediationBuilder internal constructor() {
    var managerID = ""
        private set
    var appId = ""
        private set
    var appKey = ""
        private set
    var enabledFlags = 7
        private set
    var demoAdMode = false
        private set
    var initListener: OnInitializationListener? = null
        private set

    /** The id of the manager's settings; the app's package name by default. */
    fun withManagerId(id: String) = apply { managerID = id }

    fun withAppKey(key: String) = apply { appKey = key }

    fun withEnabledAdTypes(vararg types: AdType) = apply {
        enabledFlags = types.fold(0) { flags, type -> flags or type.toFlag() }
    }

    /** Test ads from the bundled networks, without the settings service. */
    fun withTestAdMode(enabled: Boolean) = apply { demoAdMode = enabled }

    fun withInitListener(listener: OnInitializationListener?) = apply { initListener = listener }

    /** Creates the manager and starts its initialization. */
    fun initialize(context: Context): MediationManager {
        AppEnvironment.initialize(context)
        if (context is Activity) AppEnvironment.currentActivity = context
        appId = context.packageName
        if (managerID.isEmpty()) managerID = appId
        AdapterManager.testMode = demoAdMode
        val manager = CASMediationManager(this)
        CASHandler.post { manager.initialize(this) }
        return manager
    }
}
