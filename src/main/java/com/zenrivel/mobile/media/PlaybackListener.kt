/*
 * Callbacks PlaybackController uses to report player updates and stops; data may be null.
 */
package com.zenrivel.mobile.media

interface PlaybackListener {
  fun onPlaybackUpdated(data: PlaybackData?, playing: Boolean)

  fun onPlaybackStopped(data: PlaybackData?)
}
