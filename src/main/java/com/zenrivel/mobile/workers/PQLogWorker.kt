/*
 * Logs a number of reps through the data provider from the input data, using defaults where keys
 * are absent.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.WorkerParameters
import app.extras.DateUtils

class PQLogWorker(context: Context, workerParams: WorkerParameters) : PIWorker(context, workerParams) {
    override fun doWorkSync(): Result {
        val dp = repository
        // Absent keys give zero reps, the type "gym_manual" and today's date from
        // DateUtils.formatDay, while "from" stays null.
        val reps = inputData.getInt("pq_reps", 0)
        val type = inputData.getString("type") ?: "gym_manual"
        val from = inputData.getString("from")
        val timestamp = inputData.getString("date") ?: DateUtils.formatDay(System.currentTimeMillis())

        dp.addPqReps(reps, type, from, timestamp, null)
        // Reported as success without checking addPqReps's outcome.
        return Result.success()
    }
}
