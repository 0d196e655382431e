package com.cleversolutions.ads

interface OnInitializationListener {
    fun onInitialization(success: Boolean, error: String?)
}
