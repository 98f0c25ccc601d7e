package com.zenrivel.mobile.ui.viewmodels

import com.zenrivel.mobile.data.ResponseLiveData
import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class ComponentRepository(
    private val enabled: Boolean, val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    // Loads the stored record when enabled, otherwise an empty item.
    suspend fun loadComponent() {
        // When enabled and the provider is gone, the loader receives null instead of an empty
        // item.
        requestData {
            if (enabled) dataProvider()?.createEmptyRecord() else AudioItem()
        }
    }
}
