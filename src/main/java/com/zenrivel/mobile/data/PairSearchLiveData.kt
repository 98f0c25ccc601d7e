package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class PairSearchLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Searches by module and section id; a null result publishes nothing new.
     */
    suspend fun loadSearch(moduleId: String?, sectionId: String?) = requestData {
        dataProvider()?.searchPair(moduleId, sectionId)
    }
}
