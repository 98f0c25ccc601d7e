/*
 * Looks up the reply view inside the given CommunityCommentView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class CommentReplyLazy(private val commentView: CommunityCommentView) : () -> View {
  override fun invoke(): View {
    return commentView.findViewById(R.id.reply)
  }
}
