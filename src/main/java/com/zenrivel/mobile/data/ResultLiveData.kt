/*
 * Fetches getDayEvents through requestData and converts them with AudioItemHelpers.getItemList; no
 * provider or no events leaves the previous result.
 */
package com.zenrivel.mobile.data

import app.dataprovider.AudioItemHelpers
import app.dataprovider.PIDataProvider
import app.data.provider.ModuleItemList

class ResultLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<ModuleItemList>() {

    suspend fun loadResult() = requestData {
        dataProvider()?.getDayEvents()?.let {
            AudioItemHelpers.getItemList(it)
        }
    }
}
