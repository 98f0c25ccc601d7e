package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class PairLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Loads a module with one of its progresses; a null result publishes nothing new.
     */
    suspend fun loadPairItem(moduleId: String, progressId: String?) = requestData {
        dataProvider()?.getModule(moduleId, progressId)
    }
}
