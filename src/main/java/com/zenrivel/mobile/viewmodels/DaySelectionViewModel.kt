/*
 * Pages results for a chosen day through a QueryDataSource that is also the exposed selectionData.
 * selectDay stores the day as the query and reloads, and load fetches the requested page in a
 * coroutine. A today-focus data change also triggers a reload.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import com.zenrivel.mobile.ui.social.LoadableViewModel
import com.zenrivel.mobile.ui.social.PageableResponse
import kotlinx.coroutines.launch

class DaySelectionViewModel : LoadableViewModel() {
    
    private val selection = QueryDataSource(this::dataProvider)
    
    init {
        reload()
    }
    
    override fun load(page: String?) {
        launch {
            selection.loadNextPage(page)
        }
    }
    
    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "today_focus_data_type" -> reload()
        }
    }
    
    val selectionData: LiveData<PageableResponse>
        get() = selection
    
    fun selectDay(day: String?) {
        // The query is set before reload, so the reload pages with the new day.
        selection.setQuery(day)
        reload()
    }
}
