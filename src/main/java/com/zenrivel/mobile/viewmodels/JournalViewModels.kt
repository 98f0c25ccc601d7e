/*
 * Pages through day events. DataProviderSource fetches each page from the current data provider.
 * AllDaysViewModel exposes that source as entries, reloads when it is created, and reloads again
 * when a reflection data change arrives.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import app.data.provider.AudioItem
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.ui.social.LoadableViewModel
import com.zenrivel.mobile.ui.social.PIPageableResponseLiveData
import com.zenrivel.mobile.ui.social.PageableResponse
import kotlinx.coroutines.launch

private class DataProviderSource(private val dataProvider: () -> PIDataProvider?) :
    PIPageableResponseLiveData() {
    override fun fetchPage(page: String?): AudioItem? {
        // A null provider yields a null page instead of a call.
        return dataProvider()?.getDayEvents(page)
    }
}

class AllDaysViewModel() : LoadableViewModel() {
    val entries: LiveData<PageableResponse>
        get() = source

    /**
     * The lambda reads dataProvider on every fetch, so a provider set later is picked up.
     */
    private val source = DataProviderSource { dataProvider }

    init {
        reload()
    }


    override fun load(page: String?) {
        launch {
            source.loadNextPage(page)
        }
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        // A null intent, a missing extra or any other data type triggers no reload.
        when (intent?.getStringExtra("data_type_extra")) {
            "reflection_data_type" -> reload()
        }
    }
}
