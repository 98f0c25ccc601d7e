package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class ReplaceLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * The item returned by saveModuleProgress becomes the published result; a thrown exception
     * becomes the response error instead.
     */
    suspend fun loadReplace(
        fileTitle: String?,
        filePath: String?,
        scriptText: AudioItem?,
        currentItem: AudioItem?
    ) = requestData {
        dataProvider()?.saveModuleProgress(fileTitle, filePath, scriptText, currentItem)
    }


}
