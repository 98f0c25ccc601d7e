package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class QueryLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * The arguments go to getComponent in this order: module, step, component, progress; only the
     * progress may be null.
     */
    suspend fun loadQuery(
        moduleId: String,
        stepId: String,
        componentId: String,
        progressId: String?
    ) = requestData {
        dataProvider()?.getComponent(moduleId, stepId, componentId, progressId)
    }
}
