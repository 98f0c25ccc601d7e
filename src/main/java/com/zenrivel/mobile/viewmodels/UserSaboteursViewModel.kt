/*
 * Loads audio into three LiveData loaders, one per saboteur: the fixed "judge", then the user's
 * first and second top saboteur. They load on creation and again when a user-profile data change
 * arrives. reload shows LOADING in stateData while it fetches the active session, then returns to
 * INIT whether it succeeds or fails.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class UserSaboteursViewModel : PIViewModel() {

    val stateData = MutableLiveData<LoadState>()

    val judgeLoader = SaboteurLoader { "judge" }
    /**
     * The lambda reads the repository at each load, so a reload after a profile change uses the
     * new saboteur.
     */
    val firstLoader = SaboteurLoader { userRepository.firstTopSaboteur }
    val secondLoader = SaboteurLoader { userRepository.secondTopSaboteur }

    init {
        // The three loads run one after another inside a single coroutine.
        launch {
            judgeLoader.load()
            firstLoader.load()
            secondLoader.load()
        }
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        // Data-change intents of any other type trigger no reload.
        when (intent?.getStringExtra("data_type_extra")) {
            "user_profile_data" -> {
                launch {
                    judgeLoader.load()
                    firstLoader.load()
                    secondLoader.load()
                }
            }
        }
    }

    fun reload() {
        stateData.value = LoadState.LOADING
        execute(
                { data -> stateData.value = LoadState.INIT },
                { error -> stateData.value = LoadState.INIT },
                {
                    dataProvider.activeSession
                }
        )
    }

    inner class SaboteurLoader(val saboteur: () -> String?) : ResponseLiveData<JsonObject>() {

        suspend fun load() {
            requestData {
                // A null saboteur skips getAudio, and the request block yields null.
                saboteur()?.let {
                    dataProvider.getAudio(it)
                }
            }
        }
    }
}
