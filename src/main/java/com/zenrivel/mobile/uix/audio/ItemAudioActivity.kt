/*
 * A base for audio screens that use activity_x_audio and an AbstractPlaybackViewModel. A loaded
 * item sets the title, the submit button's visibility and enabled state, and the reps progress.
 * Pressing submit calls viewModel.submit. The result arrives through createObserver, which hides
 * the button and calls the subclass hook onItemReady.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.dataprovider.AudioItemHelpers
import com.zenrivel.mobile.viewmodels.AbstractPlaybackViewModel
import com.zenrivel.mobile.data.Response
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject

abstract class ItemAudioActivity : BaseAudioActivity<AbstractPlaybackViewModel>() {
    abstract fun onItemReady(audioItem: JsonObject)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_audio)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // While a response has no result, the button mirrors its loading flag. Once a result
        // arrives, the button is hidden and onItemReady gets the item.
        viewModel.createObserver().observe(this, Observer<Response<JsonObject>> {
            it.result?.let { audioItem ->
                submitButton?.visibility = View.GONE
                onItemReady(audioItem)
            } ?: it.apply {
                submitButton?.setLoading(isLoading)
            }
        })
        submitButton?.setOnClickListener {
            viewModel.submit()
        }
    }

    override fun onMediaItemLoaded(item: JsonObject) {
        super.onMediaItemLoaded(item)
        titleView?.text = AudioItemHelpers.getTitle(item)
        submitButton?.visibility = if (AudioItemHelpers.isHidden(item)) View.GONE else View.VISIBLE
        submitButton?.isEnabled = AudioItemHelpers.isActionEnabled(item)
        // When the action is enabled, the reps done equal the target: a target of 4 shows 4/4,
        // otherwise 0/4. A missing target becomes 0, which hides the reps view.
        val repsDone = if (AudioItemHelpers.isActionEnabled(item)) AudioItemHelpers.getRepsTarget(item) ?: 0 else 0
        val repsTarget = AudioItemHelpers.getRepsTarget(item) ?: 0
        updateRepsProgress(repsDone, repsTarget)
    }
}
