package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.internal.AppEnvironment

/**
 * The SDK's threads: the main (UI) thread and one worker thread.
 */
object CASHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val worker: Handler by lazy {
        val thread = HandlerThread("CAS")
        thread.start()
        Handler(thread.looper)
    }

    /** Runs the action on the main thread: now when already there, else posted. */
    fun main(action: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run()
        else mainHandler.post(action)
    }

    fun main(action: () -> Unit) = main(Runnable(action))

    /** Posts the action to the worker thread. */
    fun post(action: Runnable): CASJob = post(0L, action)

    fun post(action: () -> Unit): CASJob = post(0L, Runnable(action))

    fun post(delayMillis: Long, action: () -> Unit): CASJob = post(delayMillis, Runnable(action))

    fun post(delayMillis: Long, action: Runnable): CASJob {
        val job = action as? CASJob ?: Job(action)
        job.thread = worker
        worker.postDelayed(job, delayMillis)
        return job
    }

    /** Runs the action now when on the worker thread, else posts it there. */
    fun selft(action: Runnable) {
        if (Looper.myLooper() == worker.looper) action.run()
        else post(action)
    }

    /** @return true when the caller is on the worker thread, else posts the action there. */
    fun validateOrPost(action: Runnable): Boolean {
        if (Looper.myLooper() == worker.looper) return true
        post(action)
        return false
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val context = AppEnvironment.contextOrNull ?: return true
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.activeNetworkInfo?.isConnected == true
        } catch (e: Throwable) {
            true
        }
    }

    private class Job(private val action: Runnable) : CASJob {
        override var thread: Handler? = null
        override val isActive: Boolean get() = thread != null

        override fun cancel() {
            thread?.removeCallbacks(this)
            thread = null
        }

        override fun run() {
            if (thread == null) return
            thread = null
            action.run()
        }
    }
}
