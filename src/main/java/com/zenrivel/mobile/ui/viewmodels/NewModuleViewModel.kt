package com.zenrivel.mobile.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.zenrivel.mobile.data.Response

/**
 * Creates a new, titled progress of a module.
 */
class NewModuleViewModel : PIViewModel() {

    private val progressState = MutableLiveData<Response<JsonObject>>()

    val progress: LiveData<Response<JsonObject>>
        get() = progressState

    fun createProgress(moduleId: String, title: String) {
        // The loading flag comes with neither data nor error. Each outcome clears it and sets
        // exactly one of them.
        progressState.value = Response(null, null, true)
        execute({ progressState.value = Response(it, null, false) }, { progressState.value = Response(null, it, false) }) {
            dataProvider.startModule(moduleId, title)
        }
    }
}
