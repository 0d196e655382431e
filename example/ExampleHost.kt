package com.cleversolutions.example

import android.os.Looper
import java.io.File
import localserver.HttpsRouting
import localserver.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, run under Robolectric in place of a device: starts the local ad server
 * with the example's settings, starts the activity, presses its buttons and idles the loopers.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val server = LocalServer.start()
        server.setSettings(File("example/settings.json").readText())
        HttpsRouting.install(server.port())
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle(3000)
        for (step in listOf("Load interstitial", "Show interstitial", "Load rewarded", "Show rewarded", "Load banner")) {
            println("> $step")
            activity.buttons.getValue(step).performClick()
            idle(2000)
        }
        println("Notices at the ad server: ${server.notices()}")
        server.stop()
    }

    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
