package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class TripleLookupLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Arguments go to lookupTriple in order: category, module, item; all of them may be null.
     */
    suspend fun loadTripleItem(categoryId: String?, moduleId: String?, itemId: String?) =
        requestData {
            dataProvider()?.lookupTriple(categoryId, moduleId, itemId)
        }
}
