/*
 * Exposes the coach settings as live data, loads them on creation and on refresh, and saves the
 * share-data flag.
 */
package com.zenrivel.mobile.viewmodels

import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class CoachSettingsViewModel : PIViewModel() {
    init {
        refresh()
    }

    /**
     * Passing ::dataProvider lets the source read the current provider at each request.
     */
    private val settings by lazy { CoachSettingsSource(::dataProvider) }

    val settingsLive: ResponseLiveData<JsonObject>
        get() = settings

    fun refresh(){
        launch {
            settings.loadSettings()
        }
    }

    fun setShareDataEnabled(enabled: Boolean){
        launch {
            // The update sends a new object that holds only the share-data flag, not the settings
            // loaded earlier.
            settings.saveSettings(JsonObject().apply {
                AudioItemHelpers.setShareDataFlag(this, enabled)
            })
        }
    }
}
