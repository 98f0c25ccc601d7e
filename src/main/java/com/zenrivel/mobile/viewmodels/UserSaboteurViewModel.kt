/*
 * Loads a single saboteur's data by name as soon as the view model is created, exposing the result
 * through saboteurLoader.
 */
package com.zenrivel.mobile.viewmodels

import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class UserSaboteurViewModel(private val name:String): PIViewModel() {

    /**
     * The name is supplied through a lambda, read each time loadSaboteur runs.
     */
    val saboteurLoader = SaboteurLoader {
        name
    }



    init {
        launch {
            saboteurLoader.loadSaboteur()
        }
    }

    inner class SaboteurLoader(val saboteur: () -> String?) : ResponseLiveData<JsonObject>() {

        suspend fun loadSaboteur() {
            requestData {
                // A null name skips the request, so getAudio is never called with null.
                saboteur()?.let {
                    dataProvider.getAudio(it)
                }
            }
        }
    }
}
