/*
 * Stores a work version in private preferences, so that all scheduled work is cancelled and
 * rebuilt once whenever the version differs, and wiped on clear.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.core.content.edit

internal class WorkVersionStore(private val context: Context) {

    companion object {
        private const val VERSION = 1
        private val lock = Any()
    }

    private val prefs =
        context.getSharedPreferences("pi_work_manager", Context.MODE_PRIVATE)

    /**
     * The lock lives in the companion, so all instances share it, but only clear takes it, and
     * only when a version was stored.
     */
    fun clear() {
        synchronized(lock) {
            if (prefs.contains("version")) {
                prefs.edit().clear().apply()
                cancelAllWorks(context)
            }
        }
    }

    /**
     * Cancelling runs before initialize so the new work survives, and the version is written last.
     * For example, a first launch reads -1, which is not 1, so it cancels, initializes, then
     * stores 1.
     */
    fun migrate(initialize: () -> Unit) {
        if (prefs.getInt("version", -1) != VERSION) {
            cancelAllWorks(context)
        }
        initialize()
        prefs.edit { putInt("version", VERSION) }
    }
}
