/*
 * Packs a download's file URL and name into WorkManager input data.
 */
package com.zenrivel.mobile.workers

import androidx.work.Data
import androidx.work.workDataOf

fun createDownloadData(url: String, name: String): Data {
    return workDataOf(
        "FILE_URL" to url,
        "FILE_NAME" to name,
    )
}
