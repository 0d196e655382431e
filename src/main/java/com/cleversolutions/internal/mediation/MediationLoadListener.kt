/*
 * Callback pair reporting whether a mediation agent finished loading or failed.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent

internal interface MediationLoadListener {

    fun onLoaded(agent: MediationAgent)

    fun onFailedToLoad(agent: MediationAgent)

}
