/*
 * Plays a focus-of-the-day audio item through ItemAudioActivity, building its view model from the
 * intent's day id and day string. It shows the daily focus congratulations text whatever the
 * response holds.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import app.extras.dayId
import app.extras.dayString
import com.zenrivel.mobile.viewmodels.FODMediaViewModel
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FODAudioXActivity: ItemAudioActivity() {
    override val viewModel by viewModel<FODMediaViewModel> {
        parametersOf(intent?.dayId, intent?.dayString, intent)
    }

    override fun onItemReady(response: JsonObject) {
        val description = getString(R.string.congrats_daily_focus_description)
        val bonusDescription = getString(R.string.congrats_daily_focus_bonus_description)
        showCongratulations(response, description, bonusDescription)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The header label is set here, after super.onPostCreate has run, rather than in onCreate.
        headerView?.setText(R.string.focus_of_the_day)
    }
}
