/*
 * Base for view models that play one item and react when playback finishes. Subclasses supply the
 * item observer, the submit action and the ended hook.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import app.data.provider.AudioItem
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState

abstract class AbstractPlaybackViewModel(context: Context) : MediaViewModel(context) {

    abstract fun createObserver(): ResponseLiveData<AudioItem>

    abstract fun submit()

    protected abstract fun onPlaybackEnded()

    override fun onPlaybackState(data: PlaybackData) {
        super.onPlaybackState(data)
        // MediaViewModel calls this only when the UI state changes, so the hook runs once for each
        // transition into ENDED.
        if (data.uiState == PlaybackState.ENDED) {
            // The hook runs through launchSafely rather than directly inside the playback observer
            // callback.
            launchSafely {
                onPlaybackEnded()
            }
        }
    }
}
