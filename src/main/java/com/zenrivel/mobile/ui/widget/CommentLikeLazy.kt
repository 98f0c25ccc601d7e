/*
 * Looks up the like image view inside the given CommunityCommentView by id each time it is
 * invoked.
 */
package com.zenrivel.mobile.ui.widget

import androidx.appcompat.widget.AppCompatImageView
import com.zenrivel.xmobile.R

internal class CommentLikeLazy(private val commentView: CommunityCommentView) : () -> AppCompatImageView {
  override fun invoke(): AppCompatImageView {
    return commentView.findViewById(R.id.like)
  }
}
