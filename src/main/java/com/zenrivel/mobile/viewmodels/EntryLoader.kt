/*
 * Fills AudioItem live data with the muscle status fetched from the current data provider.
 */
package com.zenrivel.mobile.viewmodels

import app.data.provider.AudioItem
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.SyncLiveData

internal class EntryLoader(piDataProvider: () -> PIDataProvider?) :
    SyncLiveData<AudioItem>(piDataProvider) {
    suspend fun load() = syncData { dataSource?.getMuscleStatus()}
}
