/*
 * Fetches one reflection for a dayId and day and sends answers back, exposing each result as
 * Response live data. refresh and updateReflection each launch a coroutine that calls requestData
 * on an inner ResponseLiveData, whose block uses the view model's dataProvider. Each update emits
 * a position paired with the provider's returned item.
 */
package com.zenrivel.mobile.viewmodels

import androidx.lifecycle.LiveData
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import app.data.provider.AudioItem
import kotlinx.coroutines.launch

class ReflectionsViewModel(private val dayId: String, private val day: String) : PIViewModel() {
    
    init {
        refresh()
    }
    
    private val reflectionFetcher = ReflectionFetcher()
    
    private val reflectionUpdater = ReflectionUpdater()
    
    val reflections: LiveData<Response<AudioItem>>
        get() = reflectionFetcher
    
    val reflectionUpdates: LiveData<Response<Pair<Int, AudioItem?>>>
        get() = reflectionUpdater
    
    fun refresh() {
        launch {
            reflectionFetcher.fetchReflection()
        }
    }
    
    fun updateReflection(index: Int, elementId: String, value: String) {
        launch {
            reflectionUpdater.updateReflectionItem(index, elementId, value)
        }
    }
    
    private inner class ReflectionFetcher : ResponseLiveData<AudioItem>() {
        suspend fun fetchReflection() {
            // An inner class, so the block can read dayId, day and dataProvider from the view
            // model.
            requestData { dataProvider.getReflection(dayId, day) }
        }
    }
    
    private inner class ReflectionUpdater : ResponseLiveData<Pair<Int, AudioItem?>>() {
        suspend fun updateReflectionItem(index: Int, elementId: String, answer: String) {
            requestData {
                // The emitted index is one more than the caller's index, so updating index 0 emits
                // 1 with the completed item.
                Pair(
                    index + 1,
                    dataProvider.completeReflection(dayId, day, mapOf(Pair(elementId, answer)))
                )
            }
        }
    }
}
