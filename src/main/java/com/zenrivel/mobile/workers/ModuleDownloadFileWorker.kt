/*
 * Downloads the file at an input URL into the app's cache directory and reports percentage
 * progress through WorkManager while copying. doWork reads the two input keys and turns the
 * Boolean from downloadFile into success or failure.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.delay
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class ModuleDownloadFileWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val url = inputData.getString("FILE_URL")
        val file = inputData.getString("FILE_NAME")
        // A missing key fails at once, with no retry.
        if (url == null || file == null) return Result.failure()

        val result = downloadFile(url, file)
        if (result) {
            return Result.success()
        } else {
            return Result.failure()
        }
    }

    private suspend fun downloadFile(url: String, name: String): Boolean {
        try {
            val path = File(context.cacheDir, name)
            val url = URL(url)
            val connection = url.openConnection()
            connection.connect()
            // contentLength is -1 when the server sends no length, which turns progress reporting
            // off below.
            val fileLength = connection.contentLength

            val inputStream: InputStream = BufferedInputStream(url.openStream(), 8192)
            val outStr: OutputStream = path.outputStream()

            val data = ByteArray(1024)
            var total: Long = 0
            var progress = 0
            var count: Int = -1

            while ({count = inputStream.read(data); count}() != -1) {
                total += count
                // Long arithmetic keeps total * 100 from overflowing; e.g. 200,704 of 2,000,000
                // bytes gives 20,070,400 / 2,000,000 = 10.
                val newProgress = if (fileLength > 0) ((total * 100 / fileLength ) ).toInt() else 0
                // progress is reported in steps of ten percent
                if (fileLength > 0 && newProgress % 10 == 0) {
                    if (progress != newProgress) {
                        progress = newProgress
                        setProgress(workDataOf(
                            "WORK_TYPE" to "WORK_IN_PROGRESS",
                            "WORK_PROGRESS_VALUE" to progress
                        ))
                    }
                    // This pause runs on every chunk whose percentage is a multiple of ten, even
                    // when the value did not change.
                    delay(50)
                }
                outStr.write(data, 0, count)
            }

            outStr.flush()
            outStr.close()
            inputStream.close()

            return path.exists()
        } catch (e: Exception) {
            // Any exception, such as a failed connection or write, ends here as false.
            return false
        }
    }
}
