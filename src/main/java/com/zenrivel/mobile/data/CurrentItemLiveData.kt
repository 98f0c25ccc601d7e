/*
 * Publishes what getSelectedGymItems returns through syncData, posting null when no provider
 * exists; a throwing load keeps the old value.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.ModuleItemList

internal class CurrentItemLiveData(
    dataProvider: () -> PIDataProvider?
) : SyncLiveData<ModuleItemList?>(dataProvider) {

    suspend fun loadCurrentItem() = syncData {
        dataSource?.getSelectedGymItems()
    }
}
