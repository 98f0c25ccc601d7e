/*
 * Looks up the time text view inside the given CommunityCommentView by id each time it is invoked.
 */
package com.zenrivel.mobile.ui.widget

import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class CommentTimeLazy(private val commentView: CommunityCommentView) : () -> AppCompatTextView {
  override fun invoke(): AppCompatTextView {
    return commentView.findViewById(R.id.time)
  }
}
