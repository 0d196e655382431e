package com.cleversolutions.ads

/**
 * The app's own ad, shown in the banner when no network fills.
 */
class LastPageAdContent(
    val headline: String,
    val adText: String,
    val destinationURL: String,
    val imageURL: String = "",
    val iconURL: String = ""
)
