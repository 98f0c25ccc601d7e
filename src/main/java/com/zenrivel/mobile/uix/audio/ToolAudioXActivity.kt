/*
 * An audio screen for a tool. Koin builds its view model from the intent's power name, tool id and
 * caught-up day, together with the intent itself. It uses activity_x_audio and turns seeking off
 * once the base wiring is done. A loaded item puts its title in the header view, and the intent's
 * subtitle goes in the title view.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Bundle
import app.dataprovider.AudioItemHelpers
import app.extras.caughtUpDay
import app.extras.powerName
import app.extras.subtitle
import app.extras.toolId
import com.zenrivel.mobile.viewmodels.ToolAudioViewModel
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ToolAudioXActivity : BaseAudioActivity<ToolAudioViewModel>() {
    /**
     * The delegate creates the view model lazily on first access, when the intent is already set.
     * The base onPostCreate reaches it through the viewModel override.
     */
    private val toolViewModel by viewModel<ToolAudioViewModel> { parametersOf(intent.powerName, intent.toolId, intent.caughtUpDay, intent) }

    override val viewModel: ToolAudioViewModel get() {
        return toolViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_audio)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This is called after super.onPostCreate, so the media player view is already looked up.
        setSeekEnabled(false)
    }

    override fun onMediaItemLoaded(item: JsonObject) {
        super.onMediaItemLoaded(item)
        headerView?.text = AudioItemHelpers.getTitle(item)
        titleView?.text = intent.subtitle
    }

}
