package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.internal.mediation.AdapterManager

/**
 * The SDK's logger, with the tag "CAS": verbose and debug lines only in debug mode.
 */
internal object Logger {
    private const val TAG = "CAS"

    fun v(message: String) {
        if (AdapterManager.isDebugEnabled) Log.v(TAG, message)
    }

    fun d(message: String) {
        if (AdapterManager.isDebugEnabled) Log.d(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }

    fun logException(error: Throwable, action: String) {
        Log.w(TAG, "$action failed: $error")
    }
}
