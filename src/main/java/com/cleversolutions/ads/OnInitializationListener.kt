package com.cleversolutions.ads

fun interface OnInitializationListener {
    fun onInitialization(success: Boolean, error: String?)
}
