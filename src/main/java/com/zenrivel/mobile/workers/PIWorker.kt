/*
 * Base for these workers: doWork runs the subclass's blocking doWorkSync on Dispatchers.Default,
 * and Koin supplies the user settings and the data provider on first use.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.dataprovider.PIDataProvider
import app.userprefs.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent

abstract class PIWorker(context: Context, workerParams: WorkerParameters): CoroutineWorker(context, workerParams) , KoinComponent {

    override suspend fun doWork(): Result = withContext(Dispatchers.Default) {
        doWorkSync()
    }

    /**
     * NONE means the lazy is unsynchronized, so first access is expected from a single thread.
     */
    protected val settings: UserPrefs by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }
    protected val repository: PIDataProvider by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }
    abstract fun doWorkSync(): Result
}
