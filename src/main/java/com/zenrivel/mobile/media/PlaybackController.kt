/*
 * Owns one SimpleExoPlayer shared by per-descriptor Playback objects, which it keeps in a map and
 * creates on demand. Commands act only on the current descriptor. prepare releases the previous
 * current playback, attaches the player and media source to the new one, and requests audio focus.
 * On a granted focus request it also applies the saved position and speed. As a forever observer
 * of every Playback, it persists positions of keepProgress items in MediaPrefs, keyed by uri
 * string. As a player listener, it forwards updates and stops to the PlaybackListener. destroy
 * releases the player and must be the last call.
 */
package com.zenrivel.mobile.media

import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.zenrivel.mobile.media.m.MediaCacheHolder
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class PlaybackController(context: Context, private val notificationManager: PlaybackListener) :
  Observer<PlaybackData>,
  Player.EventListener,
  CoroutineScope by MainScope() {

  private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  /**
   * Keyed by descriptor, so by id through MediaDescriptor.equals.
   */
  private val playbacks = HashMap<MediaDescriptor?, Playback>()
  private var audioFocusListener: AudioFocusListener? = null
  private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
  private var currentDescriptor: MediaDescriptor? = null
  private val mediaSourceFactory =
        ProgressiveMediaSource.Factory(CacheDataSourceFactory(MediaCacheHolder.getCache(context), DefaultDataSourceFactory(context, "android")))
  private val positionStore = MediaPrefs(context);

  init {
    player.addListener(this)
  }

  private fun savePosition(descriptor: MediaDescriptor, position: Long) {
    val uri = descriptor.uri.toString()
    positionStore.setSavedPosition(uri, position)
  }

  /**
   * A new Playback starts at the saved position only for keepProgress items. The controller then
   * observes it forever so positions get persisted.
   */
  private fun getPlayback(descriptor: MediaDescriptor): Playback {
    var playback = playbacks[descriptor]
    if (playback == null) {
      playback = Playback(descriptor, if (descriptor.keepProgress) loadPosition(descriptor) else 0L)
      playbacks[descriptor] = playback
      playback.observeForever(this)
    }

    return playback
  }

  private fun loadPosition(descriptor: MediaDescriptor): Long {
    val uri = descriptor.uri.toString()
    return positionStore.getSavedPosition(uri)
  }

  /**
   * Clearing the listener makes the next requestFocus build a fresh one bound to the playback
   * being focused.
   */
  private fun releaseAudioFocus() {
    audioFocusListener?.let {
      audioManager.abandonAudioFocus(it)
    }
    audioFocusListener = null
  }

  private fun requestFocus(playback: Playback) {
    if (audioFocusListener == null) {
      // The listener keeps the playback it was built with until releaseAudioFocus clears it.
      audioFocusListener = AudioFocusListener(playback)
    }
    val audioFocus = audioManager.requestAudioFocus(
          audioFocusListener,
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN)
    // Only a granted request applies the saved position and the speed. A speed of 0 means normal
    // rate for items without changeSpeed.
    if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      if (playback.descriptor.keepProgress) {
        playback.seekTo(loadPosition(playback.descriptor))
      }
      playback.setSpeed(if (playback.descriptor.changeSpeed) positionStore.getAudioSpeed() else 0)
    }
  }

  /**
   * The current item just resumes, while any other item is prepared first, which switches the
   * current item.
   */
  fun play(descriptor: MediaDescriptor) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).play()
    } else {
      prepare(descriptor).play()
    }
  }

  /**
   * Both branches reset the playback. Only the current one also gives up focus and clears
   * currentDescriptor.
   */
  fun release(descriptor: MediaDescriptor) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).reset()
      releaseAudioFocus()
      currentDescriptor = null
    } else {
      getPlayback(descriptor).reset()
    }
  }

  /**
   * Resets the current playback, then releases the player, unregisters from every playback and
   * cancels the MainScope.
   */
  fun destroy() {
    currentDescriptor?.let {
      getPlayback(it)?.let { playback ->
        playback.reset()
        playback.dispose()
      }
    }
    player.removeListener(this)
    player.release()
    playbacks.values.forEach { it.removeObserver(this) }
    cancel()
  }

  override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    // data is the current playback's last dispatched snapshot. It is null when nothing is current
    // or nothing has been dispatched yet.
    val playback = playbacks[currentDescriptor]
    val data = playback?.getState()
    when (playbackState) {
      Player.STATE_IDLE -> {
        notificationManager.onPlaybackStopped(data)
      }
      Player.STATE_ENDED -> {
        notificationManager.onPlaybackStopped(data)
        releaseAudioFocus()
        currentDescriptor = null
      }
      // playWhenReady is passed on as the playing flag for both buffering and ready.
      Player.STATE_BUFFERING, Player.STATE_READY -> notificationManager.onPlaybackUpdated(data, playWhenReady)
    }
  }

  fun seekForward(descriptor: MediaDescriptor) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).seekForward()
    }
  }

  val speed: Int get() {
    return positionStore.getAudioSpeed()
  }

  /**
   * For the descriptor that is already current, only focus is requested again, which re-seeks
   * keepProgress items to their saved position.
   */
  fun prepare(descriptor: MediaDescriptor): Playback {
    val playback = if (descriptor != currentDescriptor) {
      currentDescriptor?.let { release(it) }
      val newPlayback = getPlayback(descriptor)
      currentDescriptor = descriptor
      newPlayback.attachPlayer(player)
      newPlayback.setMediaSource(mediaSourceFactory)
      newPlayback
    } else {
      getPlayback(descriptor)
    }
    requestFocus(playback)
    return playback
  }

  fun observe(descriptor: MediaDescriptor, lifecycle: LifecycleOwner, observer: Observer<PlaybackData>) {
    getPlayback(descriptor).observe(lifecycle, observer)
  }

  /**
   * PLAYING snapshots arrive from the ticker about once a second, so the saved position trails
   * playback by up to a second. ENDED carries progress 0, so a finished item restarts from the
   * beginning.
   */
  override fun onChanged(state: PlaybackData?) {
    if (state?.descriptor?.keepProgress == true) {
      when (state.uiState) {
        PlaybackState.ENDED, PlaybackState.PLAYING, PlaybackState.PAUSE -> savePosition(state.descriptor, state.progress)
        else -> {}
      }
    }
  }

  fun pause(descriptor: MediaDescriptor) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).pause()
    }
  }

  fun seekBackward(descriptor: MediaDescriptor) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).seekBackward()
    }
  }

  fun seekTo(descriptor: MediaDescriptor, position: Long) {
    if (descriptor == currentDescriptor) {
      getPlayback(descriptor).seekTo(position)
    }
  }

  /**
   * The speed is stored even when nothing is current. It is applied only to a current item with
   * changeSpeed; other items get 0.
   */
  fun setSpeed(speed: Int) {
    positionStore.setAudioSpeed(speed)
    currentDescriptor?.let {
      val playback = getPlayback(it)
      playback?.setSpeed(if (playback.descriptor.changeSpeed) speed else 0)
    }
  }

  /**
   * Pauses on every kind of focus loss. Regaining focus is ignored, so playback does not resume by
   * itself.
   */
  private class AudioFocusListener(private val playback: Playback) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
      when (focusChange) {
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS -> {
          playback.pause()
        }
      }
    }
  }
}
