package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters

class AppLaunchWorker(context: Context, workerParams: WorkerParameters): PIWorker(context, workerParams) {

    override fun doWorkSync(): Result {
        return try {
            // Throttled to once per 15 minutes (900,000 ms). The timestamp is set only after
            // getAppInfo returns, so a failure retries.
            if (System.currentTimeMillis() - SyncTimestamp.timestamp > 15 * 60 * 1000) {
                repository.getAppInfo()
                SyncTimestamp.timestamp = System.currentTimeMillis()
            }
            Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
