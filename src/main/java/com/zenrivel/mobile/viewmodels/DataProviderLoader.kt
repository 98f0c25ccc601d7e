/*
 * Loads today's item into this synced live data by passing a provider call to syncData.
 */
package com.zenrivel.mobile.viewmodels

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.SyncLiveData
import app.data.provider.AudioItem

class DataProviderLoader(piDataProvider: () -> PIDataProvider) :
    SyncLiveData<AudioItem>(piDataProvider) {
    
    suspend fun loadItem() {
        // The safe call yields null when dataSource is unset.
        syncData { dataSource?.getTodayPqReps() }
    }
}
