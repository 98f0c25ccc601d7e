/*
 * Loads a profile through ProfileLiveData on construction and again when a data-change intent
 * names profile data, exposes it as read-only LiveData, and passes two saboteur names to
 * dataProvider.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import androidx.lifecycle.LiveData
import app.data.provider.AudioItem
import com.zenrivel.mobile.data.ProfileLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class PIUserViewModel : PIViewModel() {
    private val dataProvider2 = ProfileLiveData(this::dataProvider)
    init {
        launch {
            dataProvider2.loadProfile()
        }
    }
    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        // Any other data_type_extra value, or a null intent, leaves the profile unreloaded after
        // the base handling.
        val dataType = intent?.getStringExtra("data_type_extra")
        when(dataType) {
            "user_profile_data" -> {
                launch {
                    dataProvider2.loadProfile()
                }
            }
        }
    }

    val profileData : LiveData<AudioItem>
    get() = dataProvider2
    fun reportSaboteurs(firstSaboteur: String, secondSaboteur: String){
        dataProvider.setSaboteurs(firstSaboteur, secondSaboteur)
    }
}
