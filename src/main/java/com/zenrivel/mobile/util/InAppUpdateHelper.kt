package com.zenrivel.mobile.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import androidx.core.content.edit
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdateHelper(context: Context) {

    companion object {
        private const val REQUEST_CODE_APP_UPDATE = 9087
    }

    private val appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
    private val prefs = context.getSharedPreferences("pq_update", Context.MODE_PRIVATE)

    private var pendingUpdate: AppUpdateInfo? = null
    private var activity: Activity? = null

    private fun getLastRequestTime(): Long = prefs.getLong("last_request_time", 0)

    // The update prompt is shown at most once a day.
    private fun isThrottled(): Boolean {
        // Example: a last request 23 hours ago is throttled; 25 hours ago is not. A stored 0 never
        // throttles.
        return (System.currentTimeMillis() - getLastRequestTime()) < DateUtils.DAY_IN_MILLIS
    }

    private fun isUpdateTypeAllowed(it: AppUpdateInfo) =
        it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

    private fun isUpdateAvailable(it: AppUpdateInfo) =
        it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE

    private fun isUpdateInProgress(it: AppUpdateInfo) =
        it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS

    private fun isUpdateNotAvailable(it: AppUpdateInfo) =
        it.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE

    /**
     * A developer-triggered update already in progress is resumed regardless of throttling; a
     * fresh update needs IMMEDIATE allowed and an unthrottled day.
     */
    private fun onUpdateInfo(information: AppUpdateInfo) {
        when {
            isUpdateInProgress(information) -> {
                requestUpdateFlow(information)
            }
            isUpdateAvailable(information) -> {
                if (isUpdateTypeAllowed(information)) {
                    if (!isThrottled()) {
                        requestUpdateFlow(information)
                    }
                }
            }
            isUpdateNotAvailable(information) -> {
                // Clearing the timestamp lets the next available update prompt immediately rather
                // than waiting a day.
                saveLastRequestTime(0)
            }
        }
    }


    private fun saveLastRequestTime(time: Long) {
        prefs.edit {
            putLong("last_request_time", time)
        }
    }

    private fun startUpdateFlow(activity: Activity, information: AppUpdateInfo) {
        // The time is saved before the flow starts so a failed or cancelled launch still counts
        // toward the daily limit.
        saveLastRequestTime(System.currentTimeMillis())
        appUpdateManager.startUpdateFlowForResult(
            information,
            AppUpdateType.IMMEDIATE,
            activity,
            REQUEST_CODE_APP_UPDATE
        )
    }

    // Without an attached activity the update is kept until one attaches.
    private fun requestUpdateFlow(information: AppUpdateInfo) {
        val activity = this.activity
        if (activity == null) {
            pendingUpdate = information
        } else {
            startUpdateFlow(activity, information)
        }
    }

    /**
     * Asynchronous; the result is handled later on the success callback, possibly after the
     * activity has detached, in which case it becomes pending.
     */
    fun checkForUpdate() {
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener(UpdateListener { information: AppUpdateInfo ->
                onUpdateInfo(information)
            })
    }

    /**
     * Drops both the activity reference and any pending update, so a later attach will not
     * re-prompt.
     */
    fun reset() {
        this.activity = null
        this.pendingUpdate = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_APP_UPDATE) {
            when (resultCode) {
                Activity.RESULT_OK -> {

                }
                else -> {
                    // A cancelled or failed update discards the pending info; RESULT_OK keeps it
                    // untouched.
                    pendingUpdate = null
                }
            }
        }
    }

    fun detachActivity() {
        this.activity = null
    }

    /**
     * Replays a pending update through the same checks, so throttling can still suppress it.
     */
    fun attachActivity(activity: Activity) {
        this.activity = activity
        pendingUpdate?.let {
            onUpdateInfo(it)
        }
    }
}
