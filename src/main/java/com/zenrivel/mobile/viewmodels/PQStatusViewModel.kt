/*
 * Tracks status, progress score and last-sync data, and reloads all three on creation and whenever
 * a PQ log data change arrives. Each source reads the provider through ::dataProvider and is
 * exposed only as read-only LiveData.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import com.zenrivel.mobile.data.ScoreLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class PQStatusViewModel : PIViewModel(){
    private val statusSource = DataProviderLoader(::dataProvider)

    private val progressSource = ScoreLiveData(::dataProvider)

    private val lastSyncSource = EntryLoader(::dataProvider)

    init{
        syncStatus()
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        val dataType = intent?.getStringExtra("data_type_extra")

        // Any other data type, or a null intent, leaves the values unchanged.
        if(dataType == "pq_log_data_type"){
            syncStatus()
        }
    }

    val progress: LiveData<Float> get() {
        return progressSource
    }

    val status: LiveData<JsonObject> get() {
        return statusSource
    }

    val lastSync: LiveData<JsonObject> get() {
        return lastSyncSource
    }

    /**
     * Each load starts in its own coroutine, so none of the three waits for another to finish
     * before it begins.
     */
    fun syncStatus(){
        launch { statusSource.loadItem() }
        launch { progressSource.loadScore() }
        launch { lastSyncSource.load() }
    }
}
