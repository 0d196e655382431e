package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Bundle
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.internal.mediation.CASMediationManager
import com.cleversolutions.internal.mediation.AdapterManager
import java.lang.ref.WeakReference

/**
 * The application context, the current activity and the managers by id.
 */
internal object AppEnvironment : ContextService, Application.ActivityLifecycleCallbacks {

    private var appContext: Context? = null
    private var activityRef: WeakReference<Activity>? = null
    private var startedActivities = 0
    private val managers = HashMap<String, WeakReference<CASMediationManager>>()

    val contextOrNull: Context? get() = appContext

    override val context: Context
        get() = appContext ?: throw IllegalStateException("CAS is not initialized")

    var currentActivity: Activity?
        get() = activityRef?.get()
        set(value) {
            activityRef = value?.let { WeakReference(it) }
        }

    override val activity: Activity
        get() = currentActivity ?: throw ActivityNotFoundException("No activity for the ad")

    fun initialize(context: Context) {
        val app = context.applicationContext
        if (appContext === app) return
        appContext = app
        // Counts the started activities of the application registered now
        startedActivities = 0
        (app as? Application)?.registerActivityLifecycleCallbacks(this)
        val bundle = app.applicationInfo.metaData
        AdapterManager.metaData = bundle?.keySet()?.associateWith { bundle.get(it).toString() }
    }

    fun register(managerID: String, ref: WeakReference<CASMediationManager>) {
        synchronized(managers) { managers[managerID] = ref }
    }

    /** The manager's mediation is created. */
    fun register(manager: CASMediationManager) {
        register(manager.managerID, WeakReference(manager))
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        if (startedActivities++ == 0) AppReturnManager.onAppForeground(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
