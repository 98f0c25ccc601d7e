/*
 * Plays a gym audio item and lets the user submit a rep count from it. The intent supplies the
 * item id, the header text, the background resource and the audio URI. The loaded item fills the
 * title and a progress total, and the end of playback enables submit. Two view model streams
 * observed from onPostCreate drive the progress, the submit action and the congratulations shown
 * after a result loads.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import android.view.View
import app.dataprovider.AudioItemHelpers
import app.extras.backgroundId
import app.extras.backgroundUri
import app.extras.gymItemId
import app.extras.header
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.viewmodels.GymAudioViewModel
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GymAudioXActivity: BaseAudioActivity<GymAudioViewModel>() {
    override val viewModel by viewModel<GymAudioViewModel> {
        parametersOf(intent?.gymItemId, intent?.header ?: "", intent)
    }

    /**
     * Holds the intent's background id, or 0 when it is absent, and is returned as the background
     * resource.
     */
    private val repCount: Int by lazy {
        intent.backgroundId ?: 0
    }
    override val backgroundResource: Int
        get() = repCount

    /**
     * Empty string when the intent carries no background URI.
     */
    override val audioUrl: String by lazy {
        intent.backgroundUri ?: ""
    }
    private var durationMinutes: Int = 0

    override fun onMediaItemLoaded(item: JsonObject) {
        super.onMediaItemLoaded(item)
        titleView?.text = getString(
            R.string.gym_title_format_string,
            AudioItemHelpers.getTitle(item),
            intent.header ?: ""
        )
        this.headerView?.setText(R.string.gym)
        val repsPerSet = AudioItemHelpers.getRepsPerSet(AudioItemHelpers.getComponent(item))
        val sets = repsPerSet ?: 0
        val reps = AudioItemHelpers.getSetsCount(AudioItemHelpers.getComponent(item)) ?: 0
        // Uses integer division, so values 10 and 12 give 120 / 60 = 2, a product of 100 gives 1,
        // and a missing value makes the total 0.
        durationMinutes = (sets * reps) / 60
        updateRepsProgress(0, durationMinutes)
    }

    override fun onPlaybackDataReceived(playbackData: PlaybackData) {
        super.onPlaybackDataReceived(playbackData)
        if (playbackData.uiState == PlaybackState.ENDED) {
            submitButton?.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_x_audio)
        submitButton?.visibility = View.VISIBLE
        submitButton?.isEnabled = false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Each emission updates progress against durationMinutes and enables submit only for a
        // positive count. It also replaces the click listener, so a tap submits the latest count.
        viewModel.repCount.observe(this) { pqReps: Int ->
            updateRepsProgress(pqReps, durationMinutes)
            submitButton?.isEnabled = pqReps > 0
            submitButton?.setOnClickListener {
                viewModel.submitResult(pqReps)
            }
        }

        viewModel.itemLoader.observe(this) { m: Response<JsonObject> ->
            submitButton?.setLoading(m.isLoading)
            // Congratulations appear only once a result is present; the loading flag on its own
            // just toggles the button spinner.
            m.result?.let {
                val description = getString(R.string.gym_module_congrats_description)
                val bonusDescription = getString(R.string.gym_module_congrats_description)
                showCongratulations(it, description, bonusDescription)
            }
        }
    }
}
