/*
 * Publishes getGym(true) through syncData on the IO dispatcher; a missing provider posts null, and
 * a thrown error posts nothing.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.ModuleItemList

internal class DefaultItemLiveData(dataProvider: () -> PIDataProvider?) :
    SyncLiveData<ModuleItemList>(dataProvider) {

    suspend fun loadDefaultItem() = syncData {
        dataSource?.getGym(true)
    }
}
