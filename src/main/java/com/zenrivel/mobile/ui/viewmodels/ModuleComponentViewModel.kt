/*
 * Exposes two observable responses for one audio component: one filled by a query that syncs the
 * component, the other by a replace call that submits progress against it. Each public method
 * starts a coroutine and returns at once, and its result arrives only through the matching
 * read-only LiveData getter.
 */
package com.zenrivel.mobile.ui.viewmodels

import androidx.lifecycle.LiveData
import com.zenrivel.mobile.data.QueryLiveData
import com.zenrivel.mobile.data.ReplaceLiveData
import com.zenrivel.mobile.data.Response
import kotlinx.coroutines.launch
import app.data.provider.AudioItem

class ModuleComponentViewModel : PIViewModel() {

    private val progressState = ReplaceLiveData(this::dataProvider)
    private val componentState = QueryLiveData(this::dataProvider)

    val componentStateLiveData: LiveData<Response<AudioItem>> get() = componentState

    val progressStateLiveData: LiveData<Response<AudioItem>> get() = progressState

    fun submitProgress(moduleId: String, progressId: String, component: AudioItem, progress: AudioItem) {
        launch {
            progressState.loadReplace(moduleId, progressId, component, progress)
        }
    }

    /**
     * userId may be null and is passed through to the query unchanged.
     */
    fun syncComponent(moduleId: String, stepId: String, componentId: String, userId: String?) {
        launch {
            componentState.loadQuery(moduleId, stepId, componentId, userId)
        }
    }
}
