/*
 * Tracks one descriptor's playback as an immutable PlaybackData snapshot and publishes every new
 * snapshot through LiveData. A caller attaches a shared ExoPlayer and then sets the media source.
 * The player's state callbacks drive uiState, and a ticker on the Handler samples the position
 * once a second while playing. When the player ends or goes idle, the listener detaches and drops
 * the player, so play, pause and seek calls do nothing until attachPlayer runs again. Every change
 * replaces state through copy or a new PlaybackData and then posts it.
 */
package com.zenrivel.mobile.media

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * currentPosition is the starting progress in milliseconds.
 */
class Playback(val descriptor: MediaDescriptor, currentPosition: Long) {
  private var player: ExoPlayer? = null
  private val stateLiveData = MutableLiveData<PlaybackData>()

  /**
   * The duration is seeded from the descriptor, for example 90 becomes 90000 ms, until the first
   * player sample replaces it.
   */
  private var state: PlaybackData =
        PlaybackData(descriptor, PlaybackState.INIT, descriptor.duration * 1000L, currentPosition, 0L, 0)

  /**
   * A no-argument Handler binds to the Looper of the thread that constructs this object. The
   * ticker and the loading task run there.
   */
  private val handler = Handler()
  private val loadingTask = LoadingTask()
  private val progressTicker = ProgressTicker()
  private val playerListener = PlayerListener()

  /**
   * postValue dispatches later on the main thread, so getState can return null right after
   * construction.
   */
  init {
    stateLiveData.postValue(state)
  }

  /**
   * Posting starts a chain, because the ticker re-posts itself every 1000 ms. removeCallbacks
   * breaks that chain.
   */
  private fun startTicker() {
    handler.post(progressTicker)
  }

  private fun stopTicker() {
    handler.removeCallbacks(progressTicker)
  }

  private fun updateProgress(position: Long, duration: Long, isPlaying: Boolean) {
    // only forward movement while actually playing adds to the total listened time
    val progressStep = position - state.progress
    // From progress 30000 to position 31000 while playing, 1000 is added. A backward move, or any
    // sample taken with isPlaying false, adds nothing.
    val totalProgress = state.totalProgress + if (progressStep > 0 && isPlaying) progressStep else 0L
    // For example, 12 pqRepsPerM over 90000 ms gives 12 × 90000 / 60000 = 18. With no
    // gymDescriptor the result is 0.
    val pqReps = ((state.descriptor.gymDescriptor?.pqRepsPerM ?: 0)  * totalProgress / 60000F).roundToInt()
    state = state.copy(duration = duration, progress = position, totalProgress = totalProgress, pqReps = pqReps)
    stateLiveData.postValue(state)
  }

  private inner class ProgressTicker : Runnable {
    override fun run() {
      val position = player?.currentPosition ?: 0L
      val duration = player?.duration ?: 0L
      // Counts as playing only when the player is ready and set to play. A missing player yields
      // false.
      val isPlaying = player?.playbackState == Player.STATE_READY && player?.playWhenReady ?: false
      updateProgress(position, duration, isPlaying)
      handler.postDelayed(this, 1000)
    }
  }

  private inner class PlayerListener : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      when (playbackState) {
        Player.STATE_BUFFERING -> {
          // The 300 ms delay keeps a short buffering spell from showing LOADING. Any non-buffering
          // state cancels every pending post of the task.
          handler.postDelayed(loadingTask, 300)
          if (playWhenReady) {
            updateStatus(PlaybackState.PLAYING_BUFFERING)
          } else {
            updateStatus(PlaybackState.PAUSE_BUFFERING)
          }
        }
        Player.STATE_READY -> {
          if (playWhenReady) {
            updateStatus(PlaybackState.PLAYING)
            startTicker()
          } else {
            updateStatus(PlaybackState.PAUSE)
            stopTicker()
          }
          val position = player?.currentPosition ?: 0L
          val duration = player?.duration ?: 0L
          // Passing false lets a jump seen on entering READY, such as after a seek, update
          // progress without adding to the listened total.
          updateProgress(position, duration, false)
        }
        Player.STATE_ENDED -> {
          player?.setPlayWhenReady(false)
          player?.removeListener(this)
          player = null
          stopTicker()
          // Finishing resets both progress and the listened total to 0.
          state = state.copy(uiState = PlaybackState.ENDED, progress = 0, totalProgress = 0)
          stateLiveData.postValue(state)
        }
        Player.STATE_IDLE -> {
          player?.setPlayWhenReady(false)
          player?.removeListener(this)
          player = null
          stopTicker()
          // With keepProgress, the last position stays in progress so the item can resume from it.
          state = if (descriptor.keepProgress) {
            state.copy(uiState = PlaybackState.INIT, totalProgress = 0)
          } else {
            state.copy(uiState = PlaybackState.INIT, progress = 0, totalProgress = 0)
          }
          stateLiveData.postValue(state)
        }
      }
      if (playbackState != Player.STATE_BUFFERING) {
        handler.removeCallbacks(loadingTask)
      }
    }
  }

  private inner class LoadingTask : Runnable {
    override fun run() {
      updateStatus(PlaybackState.LOADING)
    }
  }

  fun dispose() {

  }

  /**
   * With keepProgress the current position is kept while the counters are cleared. Otherwise the
   * snapshot is rebuilt from the start, exactly as at construction with position 0.
   */
  fun reset() {
    player?.stop()
    state = if (descriptor.keepProgress) {
      state.copy(uiState = PlaybackState.INIT, totalProgress = 0, pqReps = 0)
    } else {
      PlaybackData(descriptor, PlaybackState.INIT, descriptor.duration * 1000L, 0L, 0L, 0)
    }
    stateLiveData.postValue(state)
  }

  /**
   * Attaches player to observe state changes and report in!
   */
  fun attachPlayer(player: ExoPlayer) {
    // The listener added here is removed by the PlayerListener on ENDED or IDLE.
    this.player = player
    player.addListener(playerListener)
  }

  fun seekForward() {
    player?.let {
      // Clamps to the end. For example, 55000 + 10000 against a 60000 duration seeks to 60000.
      it.seekTo(min(it.currentPosition + 10000, it.duration))
    }
  }

  /**
   * Returns the last dispatched value, which can lag a value just posted.
   */
  fun getState(): PlaybackData? {
    return stateLiveData.value
  }

  fun observe(lifecycle: LifecycleOwner, observer: Observer<PlaybackData>) {
    stateLiveData.observe(lifecycle, observer)
  }

  fun observeForever(observer: Observer<PlaybackData>) {
    stateLiveData.observeForever(observer)
  }

  fun pause() {
    player?.setPlayWhenReady(false)
  }

  fun setMediaSource(factory: ProgressiveMediaSource.Factory) {
    // Does nothing unless attachPlayer has already run.
    player?.prepare(factory.createMediaSource(descriptor.uri))
  }

  fun removeObserver(observer: Observer<PlaybackData>) {
   stateLiveData.removeObserver(observer)
  }

  fun seekBackward() {
    player?.let {
      // Clamps at the start, so 4000 - 10000 seeks to 0.
      it.seekTo(max(it.currentPosition - 10000, 0L))
    }
  }

  fun seekTo(position: Long) {
    player?.seekTo(position)
  }

  fun setSpeed(speed: Int) {
    // speed is a percent offset from normal: 0 gives 1.0x, 50 gives 1.5x and -25 gives 0.75x.
    player?.setPlaybackParameters(PlaybackParameters(speed / 100f + 1f))
  }

  fun play() {
    player?.setPlayWhenReady(true)
  }

  /**
   * The parameter shadows the field, hence the explicit this.state.
   */
  private fun updateStatus(state: PlaybackState) {
    this.state = this.state.copy(uiState = state)
    stateLiveData.postValue(this.state)
  }
}
