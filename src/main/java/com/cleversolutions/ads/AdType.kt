package com.cleversolutions.ads

enum class AdType {
    Banner,
    Interstitial,
    Rewarded,

    /** App open ads and other formats outside the mediation. */
    None;

    /** @return the bit of this type in the enabled types flags. */
    fun toFlag(): Int = when (this) {
        Banner -> 1
        Interstitial -> 2
        Rewarded -> 4
        None -> 0
    }
}
