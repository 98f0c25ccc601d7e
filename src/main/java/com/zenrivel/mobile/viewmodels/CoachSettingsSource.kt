/*
 * Live data holding the coach settings; loading fetches them and saving sends an update, and both
 * go through requestData.
 */
package com.zenrivel.mobile.viewmodels

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData

class CoachSettingsSource(val dataProvider: () -> PIDataProvider?) : ResponseLiveData<JsonObject>() {

    /**
     * The provider lambda is called on each request, so a missing provider makes the block return
     * null.
     */
    suspend fun loadSettings(){
        requestData {
            dataProvider()?.getCoach()
        }
    }

    suspend fun saveSettings(settings: JsonObject){
        requestData {
            dataProvider()?.updateCoach(settings)
        }
    }
}
