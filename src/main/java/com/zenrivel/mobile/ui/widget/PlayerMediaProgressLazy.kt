/*
 * Looks up the media progress bar inside the given MediaPlayerView by id on each invoke.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.ProgressBar
import com.zenrivel.xmobile.R

internal class PlayerMediaProgressLazy(private val playerView: MediaPlayerView) : () -> ProgressBar {
  override fun invoke(): ProgressBar {
    return playerView.findViewById(R.id.media_progress)
  }
}
