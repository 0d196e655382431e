package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdStatusHandler

/**
 * Control ad loading process and gives information about current ad network.
 *
 * Use [toggleIgnoreMode] to skip this ad network.
 */
interface MediationTestUnit : AdStatusHandler {

    /**
     * The current status as string.
     */
    override val status: String

    /**
     * If was last loading failed - write here reason.
     */
    override val error: String

    /**
     * Use this information to get is ad loaded or not.
     * `True` if ad loaded and ready for showing, else `false` for ad not ready.
     */
    override val isAdCached: Boolean

    /**
     * Use this method to mark this unit as ignored.
     *
     * If unit was ignored - next use of this method will clear this unit ignored status.
     */
    override fun toggleIgnoreMode()
}
