/*
 * Looks up the pending view inside the given CommunityCommentView by id on every invoke.
 */
package com.zenrivel.mobile.ui.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class CommentPendingLazy(private val commentView: CommunityCommentView) : () -> View {
  override fun invoke(): View {
    return commentView.findViewById(R.id.pending)
  }
}
