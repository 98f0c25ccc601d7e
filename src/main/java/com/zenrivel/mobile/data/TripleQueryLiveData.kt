package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class TripleQueryLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Arguments go to findTriple in order: module, section, lesson; a thrown exception becomes the
     * response error.
     */
    suspend fun loadTriple(moduleName: String?, sectionName: String?, lessonName: String?) =
        requestData {
            dataProvider()?.findTriple(moduleName, sectionName, lessonName)
        }
}
