package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class TripleQueryLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Arguments go to getStep in order: module, step, progress; a thrown exception becomes the
     * response error.
     */
    suspend fun loadTriple(moduleId: String, stepId: String, progressId: String?) =
        requestData {
            dataProvider()?.getStep(moduleId, stepId, progressId)
        }
}
