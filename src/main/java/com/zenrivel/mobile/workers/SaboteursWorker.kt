/*
 * Asks the repository to refresh audios only when a session exists, and reports success either
 * way.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters

class SaboteursWorker(context: Context, workerParams: WorkerParameters) : PIWorker(context, workerParams) {

    override fun doWorkSync(): Result {
        if (settings.hasSession()) {
            repository.refreshAudios()
        }
        return Result.success()
    }
}
