/*
 * Renders one community comment from a JsonObject. It shows an avatar, a styled message line, the
 * time, a like toggle, a likes count, a reply action and a pending marker. Callers register
 * callbacks first, or at any time, since each click handler reads the listener field when the
 * click happens. setComment then fills every child view and wires the clicks. Child views are
 * resolved lazily from holders built with this view.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat
import app.data.provider.getUser as getAuthor
import app.data.provider.getAvatarUrl
import app.data.provider.getCreatedAt
import app.data.provider.isLiked as getLiked
import app.data.provider.getLikeCount as getLikesCount
import app.data.provider.getName
import app.data.provider.getReplyToUser as getParentAuthor
import app.data.provider.getText
import app.data.provider.getUserId
import app.data.provider.isPending
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.binding.setTimeAgo
import com.zenrivel.mobile.ui.toggleLike
import com.zenrivel.xmobile.R

class CommunityCommentView(
  context: Context,
  attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

  private val iconViewLazy = lazy(CommentIconLazy(this))
  private val messageViewLazy = lazy(CommentMessageLazy(this))
  private val timeViewLazy = lazy(CommentTimeLazy(this))
  private val likesCountViewLazy = lazy(CommentLikesCountLazy(this))
  private val likeViewLazy = lazy(CommentLikeLazy(this))
  private val pendingViewLazy = lazy(CommentPendingLazy(this))
  private val replyViewLazy = lazy(CommentReplyLazy(this))

  init {
    inflate(context, R.layout.community_comment_layout, this)
  }

  private val getIconView by iconViewLazy
  private val getMessageView by messageViewLazy
  private val getTimeView by timeViewLazy
  private val getLikesCountView by likesCountViewLazy
  private val getLikeView by likeViewLazy
  private val getPendingView by pendingViewLazy
  private val getReplyView by replyViewLazy

  /**
   * Nullable so that an unset listener makes the matching click a no-op.
   */
  private var likeListener: ((Boolean) -> Unit)? = null
  private var replyListener: ((JsonObject) -> Unit)? = null
  private var profileListener: ((JsonObject) -> Unit)? = null
  private var mentionListener: ((String, String?) -> Unit)? = null

  fun setMentionListener(listener: (String, String?) -> Unit) {
    mentionListener = listener
  }

  fun setProfileListener(listener: (JsonObject) -> Unit) {
    profileListener = listener
  }

  fun setLikeListener(listener: (Boolean) -> Unit) {
    likeListener = listener
  }

  fun setReplyListener(listener: (JsonObject) -> Unit) {
    replyListener = listener
  }

  fun setComment(comment: JsonObject) {
    getIconView?.setAvatar(comment.getAuthor().getAvatarUrl(), R.drawable.ic_profile_community_placeholder)
    // The profile listener is attached only when the comment carries an author object.
    comment.getAuthor()?.let { author ->
      getIconView?.setOnClickListener {
        profileListener?.invoke(author)
      }
    }

    // An empty name keeps the bold span below valid, since it then covers 0..0.
    val name = comment.getAuthor().getName() ?: ""
    getMessageView?.also {
      it.text = TextUtils.concat(
          SpannableStringBuilder(name).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
          },
          comment.getParentAuthor()?.let { parentAuthor ->
            " @${parentAuthor.getName()}"
                .let {
                  SpannableStringBuilder(it).apply {
                    setSpan(object : ClickableSpan() {
                      override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)

                        // Keeps the span's link colour from the base draw state but drops the
                        // underline.
                        ds.isUnderlineText = false
                      }

                      override fun onClick(v: View) {
                        // The mention fires only when the reply-to author has a user id; the name
                        // passed along may be null.
                        parentAuthor.getUserId()?.let { userId ->
                          mentionListener?.invoke(userId, parentAuthor.getName())
                        }
                      }
                    }, 0, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                  }
                }
          } ?: SpannableStringBuilder(""),
          SpannableStringBuilder(" ${comment.getText()}")
              .apply {
                // Linkify runs on the comment text segment alone, so the name and mention spans
                // are not scanned.
                LinkifyCompat.addLinks(this, Linkify.ALL)
              }
      )
    }

    // A pending comment shows only the pending marker in place of time, like, reply and count.
    if (comment.isPending()) {
      getPendingView?.visibility = View.VISIBLE
      getTimeView?.visibility = View.GONE
      getLikeView?.visibility = View.GONE
      getLikesCountView?.visibility = View.GONE
      getReplyView?.visibility = View.GONE
    } else {
      getPendingView?.visibility = View.GONE
      getTimeView?.visibility = View.VISIBLE
      getLikeView?.visibility = View.VISIBLE
      getReplyView?.visibility = View.VISIBLE
      getLikesCountView?.visibility = View.VISIBLE
    }

    comment.getCreatedAt()?.toLong()?.let {
      getTimeView?.setTimeAgo(it)
    }

    // Counts of zero or less map to null text. A count of 3 gives resources' "likes" plural for
    // quantity 3, formatted with 3.
    getLikesCountView?.text = comment.getLikesCount()
        ?.let { if (it > 0) it else null }
        ?.let {
          resources.getQuantityString(R.plurals.likes, it.toInt(), it)
        }

    // This runs after the pending branch, so the count's final visibility depends on whether the
    // count is above zero.
    getLikesCountView?.visibility = if ((comment.getLikesCount()?.toInt() ?: 0) > 0) View.VISIBLE else View.GONE

    getLikeView?.isSelected = comment.getLiked()
    // toggleLike plays the like_comment animator and reports the new liked state to the like
    // listener.
    getLikeView?.setOnClickListener { view ->
      view.toggleLike(R.animator.like_comment) { liked ->
        likeListener?.invoke(liked)
      }
    }

    // An empty listener makes the whole row clickable, so taps on it are consumed here instead of
    // reaching the parent.
    setOnClickListener { }

    // The reply listener gets the full comment object, not just its id.
    getReplyView?.setOnClickListener {
      replyListener?.invoke(comment)
    }
  }

  /**
   * ViewGroup selection reaches the children, so the like view's own selected state is saved and
   * put back around the super call.
   */
  override fun setSelected(selected: Boolean) {
    val likeSelected = getLikeView?.isSelected == true

    super.setSelected(selected)

    getLikeView?.isSelected = likeSelected
  }
}
