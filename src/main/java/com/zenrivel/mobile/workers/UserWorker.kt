/*
 * Worker that refreshes the user profile only when a session exists, and reports success once that
 * step returns.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters

class UserWorker(context: Context, workerParams: WorkerParameters) : PIWorker(context, workerParams) {
    override fun doWorkSync(): Result {
        if(settings.hasSession()){
            repository.refreshProfile()
        }
        return Result.success()
    }
}
