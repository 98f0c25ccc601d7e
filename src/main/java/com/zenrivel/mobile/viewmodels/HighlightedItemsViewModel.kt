/*
 * Holds a map of highlight flags from dataProvider in highlightsData. The map is synced when the
 * view model is built and again whenever a data-change intent names the highlight data type.
 * setItemHighlight writes one key's flag without touching the local map, so that change appears
 * only after a later sync.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class HighlightedItemsViewModel : PIViewModel() {

    val highlightsData: LiveData<Map<String, Boolean>>
        get() = highlights

    private val highlights = MutableLiveData<Map<String, Boolean>>()

    init {
        sync()
    }

    override fun onDataChange(data: Intent?) {
        super.onDataChange(data)
        // An intent that lacks the extra, or names another data type, is ignored.
        data?.getStringExtra("data_type_extra")?.let {
            when (it) {
                "highlight_items_data_type" -> sync()
            }
        }
    }

    private fun sync() {
        launch {
            launchSafely {
                dataProvider.getHighlights(highlights::postValue)
            }
        }
    }

    fun setItemHighlight(key: String, highlight: Boolean) {
        launchSafely {
            dataProvider.setHighlighted(key, highlight)
        }
    }
}
