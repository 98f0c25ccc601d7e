/*
 * Looks up the seekable media progress bar inside the given MediaPlayerView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.ProgressBar
import com.zenrivel.xmobile.R

internal class PlayerSeekableProgressLazy(private val playerView: MediaPlayerView) : () -> ProgressBar {
  override fun invoke(): ProgressBar {
    return playerView.findViewById(R.id.seekable_media_progress)
  }
}
