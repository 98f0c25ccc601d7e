package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class PairSearchLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Loads the worksheet of a module progress; a null result publishes nothing new.
     */
    suspend fun loadSearch(moduleId: String, progressId: String?) = requestData {
        dataProvider()?.getModuleStep(moduleId, progressId)
    }
}
