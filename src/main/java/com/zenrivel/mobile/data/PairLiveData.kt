package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class PairLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Looks up one item by module and section name; a null result publishes nothing new.
     */
    suspend fun loadPairItem(moduleName: String?, sectionName: String?) = requestData {
        dataProvider()?.getPairItem(moduleName, sectionName)
    }
}
