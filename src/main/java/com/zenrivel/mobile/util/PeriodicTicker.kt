package com.zenrivel.mobile.util

import android.os.Handler
import androidx.lifecycle.LiveData

/**
 * LiveData that emits the current wall-clock time in milliseconds every intervalMs, starting as
 * soon as it is constructed.
 */
open class PeriodicTicker(private val intervalMs: Long) : LiveData<Long>() {

    /**
     * The no-argument Handler binds to the constructing thread's looper, so construction must
     * happen on a looper thread.
     */
    private val handler = Handler()
    private val task = TickRunnable()

    init {
        // Posting from init means ticks begin before any observer attaches; the loop runs until
        // stop removes the callback.
        handler.post(task)
    }

    fun stop() = handler.removeCallbacks(task)

    private fun emitTick(tick: Long) = setValue(tick)

    private inner class TickRunnable : Runnable {
        override fun run() {
            emitTick(System.currentTimeMillis())
            handler.postDelayed(this, intervalMs)
        }
    }
}
