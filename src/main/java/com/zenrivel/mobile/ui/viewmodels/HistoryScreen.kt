package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.gson.JsonArray
import com.zenrivel.mobile.data.DefaultItemLiveData
import kotlinx.coroutines.launch

/**
 * The gym sections, reloaded whenever the gym data or what unlocks its items (PQ reps, challenges) changes.
 */
class HistoryScreen : PIViewModel() {

    private val sections = DefaultItemLiveData { dataProvider }

    val gymSections: LiveData<JsonArray>
        get() = sections

    /**
     * Loads once on creation. After that, only the data changes below reload.
     */
    init {
        load()
    }

    fun setNew(audioId: String?, isNew: Boolean) {
        launchSafely {
            dataProvider.setGymItemState(audioId, isNew)
        }
    }

    override fun onDataChange(intent: Intent?) {
        // The parent's handling runs first. Other data types do not reload.
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "gym_data_type", "pq_log_data_type", "challenges_data_type" -> load()
        }
    }

    private fun load() {
        launch { sections.loadDefaultItem() }
    }
}
