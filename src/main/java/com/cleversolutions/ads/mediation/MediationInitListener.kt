package com.cleversolutions.ads.mediation

interface MediationInitListener {
    fun onMediationInitialized(wrapper: MediationAdapter)
}
