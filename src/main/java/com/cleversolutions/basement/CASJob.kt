package com.cleversolutions.basement

import android.os.Handler

/**
 * A task posted to one of the SDK's threads that can be cancelled.
 */
interface CASJob : Runnable {
    var thread: Handler?
    val isActive: Boolean
    fun cancel()
}
