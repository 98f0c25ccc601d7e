/*
 * Looks up the preview image view inside the given YoutubePreview by id each time it is invoked.
 */
package com.zenrivel.mobile.ui.widget

import androidx.appcompat.widget.AppCompatImageView
import com.zenrivel.xmobile.R

internal class YoutubePreviewImageLazy(private val youtubePreview: YoutubePreview) : () -> AppCompatImageView {
  override fun invoke(): AppCompatImageView {
    return youtubePreview.findViewById(R.id.preview)
  }
}
