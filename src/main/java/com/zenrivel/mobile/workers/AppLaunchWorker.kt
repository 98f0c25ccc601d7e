package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters

class AppLaunchWorker(context: Context, workerParams: WorkerParameters): PIWorker(context, workerParams) {

    override fun doWorkSync(): Result {
        return try {
            // Throttled to once per 15 minutes (900,000 ms). The timestamp is set only after
            // onAppLaunch returns, so a failure retries.
            if (System.currentTimeMillis() - SyncTimestamp.getTimestamp() > 15 * 60 * 1000) {
                repository.onAppLaunch()
                SyncTimestamp.setTimestamp(System.currentTimeMillis())
            }
            Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
