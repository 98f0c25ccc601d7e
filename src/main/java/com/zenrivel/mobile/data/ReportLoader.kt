/*
 * Fills ModuleItemList live data with the audio list from the current data provider.
 */
package com.zenrivel.mobile.data

import app.data.provider.ModuleItemList
import app.dataprovider.PIDataProvider

class ReportLoader(dataProvider: () -> PIDataProvider?) :
    SyncLiveData<ModuleItemList>(dataProvider) {

    suspend fun load() = syncData {
        dataSource?.getAudios()
    }
}
