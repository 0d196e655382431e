package com.cleversolutions

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.SettingsStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until the condition holds; the SDK's worker thread runs by itself. */
fun waitUntil(message: String, timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(5)
    }
    fail("Timed out: $message")
}

/** The app's start with the settings put in the cache first. */
internal fun startManager(id: String, json: String, activity: Activity): MediationManager {
    SettingsStorage.saveSettings(activity, id, json)
    var result: Boolean? = null
    val manager = CAS.buildManager().withManagerId(id).withInitListener { ok, _ -> result = ok }.initialize(activity)
    waitUntil("initialized") { result != null }
    assertEquals(true, result)
    return manager
}

fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Records what an [AdCallback] hears, in order. */
class RecordingCallback : AdCallback {
    val events = ArrayList<String>()
    var shownNetwork: String? = null

    override fun onShown(ad: AdStatusHandler) {
        shownNetwork = ad.network
        events.add("shown")
    }

    override fun onShowFailed(message: String) {
        events.add("failed: $message")
    }

    override fun onClicked() {
        events.add("clicked")
    }

    override fun onComplete() {
        events.add("completed")
    }

    override fun onClosed() {
        events.add("closed")
    }
}
