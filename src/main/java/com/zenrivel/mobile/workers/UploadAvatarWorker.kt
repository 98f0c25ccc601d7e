/*
 * Worker that uploads an avatar in steps: it requests an upload profile for the type, takes its
 * upload URL, uploads the file at "path", stores the profile's avatar id and refreshes the
 * profile. Missing "path" or "type" input fails at once.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters
import app.dataprovider.AudioItemHelpers
import java.io.File

class UploadAvatarWorker(context: Context, workerParams: WorkerParameters) : PIWorker(context, workerParams) {
    override fun doWorkSync(): Result {
        val filePath = inputData.getString("path")
        val audioType = inputData.getString("type")
        if (filePath == null || audioType == null) {
            return Result.failure()
        }

        // Any error during the upload is retried; missing upload data is a permanent failure
        return runCatching {
            // runCatching is inline, so this bare return leaves doWorkSync itself. A null profile
            // or URL therefore skips getOrElse and fails without a retry.
            val profile = repository.requestAvatarUpload(audioType) ?: return Result.failure()
            val uploadUrl = AudioItemHelpers.getUploadUrl(profile) ?: return Result.failure()
            repository.uploadAvatar(uploadUrl, File(filePath), audioType)
            repository.updateAvatar(AudioItemHelpers.getAvatarId(profile))
            repository.refreshProfile()
            Result.success()
        }.getOrElse {
            Result.retry()
        }
    }
}
