package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView

/**
 * An app using the SDK: it starts a manager, loads and shows an interstitial,
 * a rewarded ad and a banner, and prints what its callbacks hear.
 */
class ExampleActivity : Activity() {

    lateinit var manager: MediationManager
    lateinit var banner: CASBannerView
    val buttons = LinkedHashMap<String, Button>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = CAS.buildManager()
            .withManagerId("example.app")
            .withInitListener { success, error -> println("Initialization: success $success, error $error") }
            .initialize(this)
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) = println("$type loaded")
            override fun onAdFailedToLoad(type: AdType, error: String?) = println("$type failed to load: $error")
        })
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        banner = CASBannerView(this, manager)
        banner.adCallback = callback(AdType.Banner)
        layout.addView(banner)
        addButton(layout, "Load interstitial") { manager.loadInterstitial() }
        addButton(layout, "Show interstitial") { manager.showInterstitial(this, callback(AdType.Interstitial)) }
        addButton(layout, "Load rewarded") { manager.loadRewardedAd() }
        addButton(layout, "Show rewarded") { manager.showRewardedAd(this, callback(AdType.Rewarded)) }
        addButton(layout, "Load banner") { banner.loadNextAd() }
        setContentView(layout)
    }

    private fun addButton(layout: LinearLayout, text: String, action: () -> Unit) {
        val button = Button(this)
        button.text = text
        button.setOnClickListener { action() }
        layout.addView(button)
        buttons[text] = button
    }

    private fun callback(type: AdType) = object : AdCallback {
        override fun onShown(ad: AdStatusHandler) = println("$type shown from ${ad.network}")
        override fun onShowFailed(message: String) = println("$type show failed: $message")
        override fun onClicked() = println("$type clicked")
        override fun onComplete() = println("$type completed")
        override fun onClosed() = println("$type closed")
    }
}
