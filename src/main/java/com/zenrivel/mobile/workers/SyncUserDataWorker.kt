/*
 * Worker that runs a full repository sync when a session exists and reports the outcome to
 * WorkManager. An ApiException's code becomes the failure's "error_code" output. No session, a
 * sync that returns normally, or an exception of any other type all give a null code and so end in
 * success.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.api.ApiException

class SyncUserDataWorker(
    context: Context,
    workerParams: WorkerParameters
) : PIWorker(context, workerParams) {

    override fun doWorkSync(): Result {
        var errorCode = if (settings.hasSession()) {
            runCatching {
                repository.syncAll()
            }.exceptionOrNull()?.let { (it as? ApiException)?.code }
        } else {
            null
        }

        errorCode?.let {
            val data = workDataOf("error_code" to it)
            val result = Result.failure(data)
            return result
        }
        return Result.success()
    }
}
