/*
 * Looks up the comment's message text view by id and gives it a fresh LinkMovementMethod, so links
 * in its text respond to taps, before returning it.
 */
package com.zenrivel.mobile.ui.widget

import android.text.method.LinkMovementMethod
import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class CommentMessageLazy(private val commentView: CommunityCommentView) : () -> AppCompatTextView {
  override fun invoke(): AppCompatTextView {
    val textView = commentView.findViewById<AppCompatTextView>(R.id.message)
    textView.movementMethod = LinkMovementMethod()
    return textView
  }
}
