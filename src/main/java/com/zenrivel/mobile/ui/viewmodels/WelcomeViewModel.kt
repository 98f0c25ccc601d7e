/*
 * Runs a one-time user data sync through WorkManager and reports it as WelcomeState LiveData
 * starting at INIT. startSync sets UPDATING and enqueues the unique work on the IO dispatcher.
 * Once enqueueing finishes, it hands the work's info LiveData to an observer on the main thread.
 * The observer turns any finished state into COMPLETED or VERSION_NOT_SUPPORTED, then unregisters
 * itself. An exception while enqueueing also yields COMPLETED.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenrivel.mobile.workers.SyncUserDataWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WelcomeViewModel(context: Context) : ViewModel(), CoroutineScope by MainScope() {

    private val workManager: WorkManager = WorkManager.getInstance(context)

    val state = MutableLiveData<WelcomeState>()
    val welcomeState get() = state as LiveData<WelcomeState>
    init {
        state.value = WelcomeState.INIT
    }

    fun startSync() {
        state.value = WelcomeState.UPDATING
        doInBackground({ WorkInfoObserver(it) }, {
            state.value = WelcomeState.COMPLETED
            }) {
            val syncWorker = OneTimeWorkRequestBuilder<SyncUserDataWorker>()
                .addTag("startup_sync")
                .build()

            // REPLACE cancels any sync still queued or running under the same name before this one
            // is scheduled.
            val work = workManager.enqueueUniqueWork("startup_sync", ExistingWorkPolicy.REPLACE, syncWorker)

            // Blocks the IO thread until the enqueue operation finishes; a failure throws and
            // reaches onError.
            work.result.get()

            workManager.getWorkInfoByIdLiveData(syncWorker.id)
        }
    }

    private fun <R> doInBackground(onSuccess: (R) -> Unit, onError: (Throwable) -> Unit, block: () -> R) = launch {
        try {
            // block runs on IO, while onSuccess and onError run in the main scope, where setting a
            // LiveData value is allowed.
            onSuccess(withContext(Dispatchers.IO) { block() })
        } catch (t: Throwable) {
            onError(t)
        }
    }

    private inner class WorkInfoObserver(private val infoData: LiveData<WorkInfo>) : Observer<WorkInfo> {
        init {
            infoData.observeForever(this)
        }

        override fun onChanged(workInfo: WorkInfo?) {
            when (workInfo?.state) {
                WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                    val errorCode = workInfo.outputData.getString("error_code")
                    // "BR025" marks an app version that is no longer supported
                    if (errorCode == null || errorCode != "BR025") {
                        state.value = WelcomeState.COMPLETED
                    } else {
                        state.value = WelcomeState.VERSION_NOT_SUPPORTED
                    }

                    infoData.removeObserver(this);
                }
                else -> {}
            }
        }
    }
}
