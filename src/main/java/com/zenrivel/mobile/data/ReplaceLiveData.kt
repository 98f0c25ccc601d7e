package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class ReplaceLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * The item returned by updateModuleProgress becomes the published result; a thrown exception
     * becomes the response error instead.
     */
    suspend fun loadReplace(
        moduleId: String,
        progressId: String,
        component: AudioItem,
        progress: AudioItem
    ) = requestData {
        dataProvider()?.updateModuleProgress(moduleId, progressId, component, progress)
    }


}
