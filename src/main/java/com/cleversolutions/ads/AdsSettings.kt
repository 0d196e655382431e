package com.cleversolutions.ads

interface AdsSettings {
    /** Seconds between banner refreshes. */
    var bannerRefreshInterval: Int

    /** Seconds between interstitial impressions. */
    var interstitialInterval: Int

    /** 0 - undefined, 1 - children, 2 - not children */
    var taggedAudience: Int

    /** 0 - undefined, 1 - accepted, 2 - denied */
    var userConsent: Int

    /** 0 - undefined, 1 - opt out sale, 2 - opt in sale */
    var ccpaStatus: Int
    var mutedAdSounds: Boolean
    var debugMode: Boolean
    var testDeviceIDs: Set<String>
}
