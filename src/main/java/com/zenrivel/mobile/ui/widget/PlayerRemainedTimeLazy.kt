/*
 * Looks up the remained time text view inside the given MediaPlayerView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class PlayerRemainedTimeLazy(private val playerView: MediaPlayerView) : () -> TextView {
  override fun invoke(): TextView {
    return playerView.findViewById(R.id.remained_time)
  }
}
