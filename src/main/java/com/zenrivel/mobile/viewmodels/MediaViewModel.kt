/*
 * Creates a media player for the first entry result that maps to media and forwards playback state
 * changes to subclasses. EntrySubscriber builds a MediaDescriptor from the result, then connects a
 * PIMediaServiceClient and observes it through a private lifecycle owner that stays resumed.
 * onPlaybackChanged drops repeated UI states before calling onPlaybackState. onCleared ends that
 * lifecycle and then releases and disconnects the player.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import app.data.provider.AudioItem
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.mobile.media.PIMediaServiceClient
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.ui.viewmodels.PIViewModel

abstract class MediaViewModel(protected val context: Context) : PIViewModel() {
    /**
     * Set once, from the first result whose descriptor is non-null; later results never replace
     * it.
     */
    var player: PIMediaServiceClient? = null
        private set
    private val lifecycleHolder: LifecycleHolder = LifecycleHolder()
    /**
     * Holds the last UI state that was forwarded; because it starts at INIT, an incoming INIT is
     * not forwarded.
     */
    private var playbackState: PlaybackState = PlaybackState.INIT

    // Lifecycle owner that stays resumed until the view model is cleared
    private class LifecycleHolder : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply {
            handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            handleLifecycleEvent(Lifecycle.Event.ON_START)
            handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        override fun getLifecycle(): Lifecycle = registry

        fun stopLifecycle() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
    }

    protected abstract fun createSubscriber(): EntrySubscriber

    protected abstract fun createMedia(item: AudioItem): MediaDescriptor?

    open protected fun onPlaybackState(data: PlaybackData) {}

    protected open inner class EntrySubscriber : ResponseLiveData<AudioItem>() {
        public override fun setResult(response: AudioItem) {
            if (player == null) {
                val media: MediaDescriptor? = when (response) {
                    null -> null
                    else -> createMedia(response)
                }
                player = media?.let {
                    PIMediaServiceClient(context, it).apply {
                        connect()
                        observePlayback(lifecycleHolder, Observer { info ->
                            if (info != null) {
                                onPlaybackChanged(info)
                            }
                        })
                    }
                }
            }
            // The result is published after player setup, whether or not a player was created.
            super.setResult(response)
        }
    }

    val entryObserver: ResponseLiveData<AudioItem>
        get() = createSubscriber()

    abstract fun refresh()

    open protected fun onPlaybackChanged(data: PlaybackData) {
        // Starting from INIT, the updates ENDED, ENDED forward only the first ENDED. The hook runs
        // before the field changes, so inside it playbackState still holds the old state.
        if (playbackState != data.uiState) {
            onPlaybackState(data)
            playbackState = data.uiState
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Moving the holder to DESTROYED makes LiveData drop the playback observer.
        lifecycleHolder.stopLifecycle()
        player?.also {
            it.release()
            it.disconnect()
        }
    }
}
