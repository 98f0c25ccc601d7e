package com.zenrivel.mobile.data

import androidx.lifecycle.LiveData
import app.dataprovider.PIDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds a plain value with no loading or error state, so failed loads stay invisible to observers.
 */
open class SyncLiveData<T>(
    private val piDataProvider: () -> PIDataProvider?
) : LiveData<T>() {

    /**
     * The block runs on the IO dispatcher, so it must not touch main-thread-only state.
     */
    protected suspend fun syncData(block: () -> T?) {
        try {
            withContext(Dispatchers.IO) {
                // publishes the loaded value to the observers
                postValue(block())
            }
        } catch (e: Throwable) {
            // failures are ignored and the current value is kept
        }
    }

    /**
     * Calls the provider lambda on every use, so it may return null at any time.
     */
    protected val dataSource: PIDataProvider? get() = piDataProvider()
}
