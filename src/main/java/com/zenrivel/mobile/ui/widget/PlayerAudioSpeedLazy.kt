/*
 * Looks up the audio speed text view inside the given MediaPlayerView by id each time it is
 * invoked.
 */
package com.zenrivel.mobile.ui.widget

import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class PlayerAudioSpeedLazy(private val playerView: MediaPlayerView) : () -> AppCompatTextView {
  override fun invoke(): AppCompatTextView {
    return playerView.findViewById(R.id.audio_speed)
  }
}
