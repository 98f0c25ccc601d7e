/*
 * Plays a challenge audio item through ItemAudioActivity, building its view model from the
 * intent's challenge id, its day string and the intent itself. When the item response arrives, it
 * picks the congratulations wording. Challenge wording is used when the response carries both a
 * reps target and a bonus reps count, and the daily focus wording is used otherwise.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import app.dataprovider.AudioItemHelpers
import app.extras.challengeId
import app.extras.dayString
import com.zenrivel.mobile.viewmodels.ChallengeMediaViewModel
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ChallengeAudioXActivity: ItemAudioActivity() {
    override val viewModel by viewModel<ChallengeMediaViewModel> {
        parametersOf(intent?.challengeId, intent?.dayString, intent)
    }

    override val backgroundResource: Int
        get() = R.drawable.bg_audio_challenge

    override fun onItemReady(response: JsonObject) {
        val repsCount = AudioItemHelpers.getRepsTarget(response)
        val bonusRepCount = AudioItemHelpers.getBonusRepsCount(response)

        if (repsCount != null && bonusRepCount != null) {
            // Both challenge strings take the same arguments in the same order, the bonus count
            // first and then the target.
            val description = getString(R.string.congrats_challenge_description, bonusRepCount, repsCount)
            val bonusDescription = getString(R.string.congrats_challenge_bonus_description, bonusRepCount, repsCount)
            showCongratulations(response, description, bonusDescription)
        } else {
            // This fallback applies when either value is missing, for example a response that has
            // a target but no bonus count.
            val description = getString(R.string.congrats_daily_focus_description)
            val bonusDescription = getString(R.string.congrats_daily_focus_bonus_description)
            showCongratulations(response, description, bonusDescription)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        headerView?.setText(R.string.coach_challenge)
    }
}
