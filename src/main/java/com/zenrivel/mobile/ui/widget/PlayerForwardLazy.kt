/*
 * Looks up the forward view inside the given MediaPlayerView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class PlayerForwardLazy(private val playerView: MediaPlayerView) : () -> View {
  override fun invoke(): View {
    return playerView.findViewById(R.id.forward)
  }
}
