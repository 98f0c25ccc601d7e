/*
 * Fills MusclePlotData live data with statistics fetched from the current data provider.
 */
package com.zenrivel.mobile.data

import app.dataprovider.MusclePlotData
import app.dataprovider.PIDataProvider

internal class ConfigLoader(dataProvider: () -> PIDataProvider?) :
    SyncLiveData<MusclePlotData>(dataProvider) {

    suspend fun load() = syncData {
        dataSource?.getStatistics()
    }
}
