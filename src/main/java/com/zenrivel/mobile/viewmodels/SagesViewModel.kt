/*
 * Loads a map of string keys to AudioItem from getPowerMap at creation and again on each
 * highlight-items data change, each time in a new coroutine. SagesLoader both loads the map and
 * serves as the exposed sages value.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import app.data.provider.AudioItem
import kotlinx.coroutines.launch

class SagesViewModel : PIViewModel() {
    
    /**
     * Declared before init, so it is already assigned when init calls loadSages.
     */
    private val sagesLoader = SagesLoader()
    
    init {
        launch {
            sagesLoader.loadSages()
        }
    }
    
    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "highlight_items_data_type" -> {
                launch {
                    sagesLoader.loadSages()
                }
            }
        }
    }
    
    val sages: ResponseLiveData<Map<String, AudioItem>>
        get() = sagesLoader

    private inner class SagesLoader : ResponseLiveData<Map<String, AudioItem>>() {
        suspend fun loadSages() {
            requestData { dataProvider.getPowerMap() }
        }
    }
}
