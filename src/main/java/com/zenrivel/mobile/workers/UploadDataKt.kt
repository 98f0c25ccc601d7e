/*
 * Builds the "path" and "type" input that UploadAvatarWorker reads back.
 */
package com.zenrivel.mobile.workers

import androidx.work.Data
import androidx.work.workDataOf

fun createUploadData(
    path: String,
    type: String,
): Data {
    return workDataOf(
        "path" to path,
        "type" to type,
    )
}
