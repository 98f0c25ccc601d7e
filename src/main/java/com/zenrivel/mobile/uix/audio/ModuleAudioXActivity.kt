/*
 * Plays one component of a module step. It reads the module, step, component and optional progress
 * id from the intent and passes their ids to the view model. onCreate fills the header and title
 * and disables submit. The loaded item sets submit visibility, the rep target and speed control,
 * and the end of playback fills progress and enables submit. The item loader observer shows
 * congratulations or an error once recording completion finishes.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import android.view.View
import app.dataprovider.AudioItemHelpers
import app.extras.componentObject
import app.extras.module
import app.extras.progressId
import app.extras.stepObject
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.viewmodels.ModuleAudioViewModel
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ModuleAudioXActivity: BaseAudioActivity<ModuleAudioViewModel>() {
    override val viewModel by viewModel<ModuleAudioViewModel> {
        // Reading module, step, component and progressId here forces their lazy intent lookups
        // when the view model is first created.
        parametersOf(AudioItemHelpers.getId(module), step, AudioItemHelpers.getId(component), progressId, intent)
    }

    /**
     * Non-null asserted, so an intent without a module object throws on first access, which
     * happens when the view model is built.
     */
    private val module: JsonObject by lazy {
        intent.module!!
    }

    override val backgroundResource: Int
        get() = R.drawable.bg_audio_insight

    override fun onMediaItemLoaded(item: JsonObject) {
        super.onMediaItemLoaded(item)

        submitButton?.visibility = if (AudioItemHelpers.isCompleted(item)) View.GONE else View.VISIBLE
        submitButton?.setOnClickListener {
            viewModel.recordCompletion()
        }

        // Completed items start at full progress and others at zero, so a target of 5 shows 5 of 5
        // or 0 of 5, and a missing target gives 0 of 0.
        val repCount = AudioItemHelpers.getRepsTarget(item) ?: 0
        repsCount = repCount
        updateRepsProgress(if (AudioItemHelpers.isCompleted(item)) repsCount else 0, repsCount)
        setSpeedChangeable(AudioItemHelpers.isSpeedChangeable(AudioItemHelpers.getComponent(item)))
    }

    override fun onPlaybackDataReceived(playbackData: PlaybackData) {
        super.onPlaybackDataReceived(playbackData)

        // Finishing playback counts as reaching the target, so progress is filled and submit is
        // enabled.
        if (playbackData.uiState == PlaybackState.ENDED) {
            submitButton?.isEnabled = true
            updateRepsProgress(repsCount, repsCount)
        }
    }

    private val step: JsonObject by lazy {
        intent.stepObject!!
    }

    private val component: JsonObject by lazy {
        intent.componentObject!!
    }

    private val progressId: String? by lazy {
        intent.progressId
    }

    private var repsCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_x_audio)
        headerView?.text = AudioItemHelpers.getTitle(step)
        titleView?.text = AudioItemHelpers.getTitle(component)
        submitButton?.isEnabled = false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        viewModel.itemLoader.observe(this) { m: Response<JsonObject> ->
            submitButton?.setLoading(m.isLoading)

            // While loading, only the button spinner changes; afterwards the result and the error
            // are each handled separately, so both run if both are set.
            if (!m.isLoading) {
                m.result?.let {
                    val description = getString(R.string.module_congrats_description)
                    val bonusDescription = getString(R.string.module_congrats_description)
                    showCongratulations(it, description, bonusDescription)
                }

                m.error?.let {
                    supportFragmentManager.showErrorDialog(this, "error_tag", it)
                }
            }
        }
    }
}
