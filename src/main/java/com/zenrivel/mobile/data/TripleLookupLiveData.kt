package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class TripleLookupLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * Arguments go to getStepProgress in order: module, step, progress; only the progress may be
     * null.
     */
    suspend fun loadTripleItem(moduleId: String, stepId: String, progressId: String?) =
        requestData {
            dataProvider()?.getStepProgress(moduleId, stepId, progressId)
        }
}
