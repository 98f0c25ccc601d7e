package com.zenrivel.mobile.viewmodels

import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import f.b.d.o
import kotlinx.coroutines.launch

class UserSaboteurViewModel(private val name:String): PIViewModel() {

    /**
     * The lambda returns the constructor name each time the loader runs.
     */
    private val saboteurLoader = SaboteurLoader {
        name
    }


    val SaboteurLoader: ResponseLiveData<o> get() = saboteurLoader

    init {
        launch {
            saboteurLoader.loadSaboteur()
        }
    }

    private inner class SaboteurLoader(val saboteur: () -> String?) : ResponseLiveData<o>() {

        suspend fun loadSaboteur() {
            requestData {
                // A null name skips the request, so getSchedule is never called with null.
                saboteur()?.let {
                    dataProvider.getSchedule(it)
                }
            }
        }
    }
}
