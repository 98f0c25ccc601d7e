/*
 * Packs a count, type, possibly null source and date into log worker input under fixed keys.
 */
package com.zenrivel.mobile.workers

import androidx.work.Data
import androidx.work.workDataOf

fun createPqLogData(
    count: Int,
    type: String,
    from: String?,
    date: String,
): Data {
    return workDataOf(
        "pq_reps" to count,
        "type" to type,
        "from" to from,
        "date" to date,
    )
}
