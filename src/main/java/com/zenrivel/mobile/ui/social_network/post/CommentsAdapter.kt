/*
 * Shows one post followed by its comments in a paged list. Once posts are loaded, position 0 is
 * the post (view type 8) and later rows are comments (type 7), bound in reverse item order.
 * Loading, error and load-more rows are chosen from the base adapter's state. A single
 * selectedCommentId is shared by all comment holders: long-pressing a comment with replies sets
 * it, each bind restores it, and clearSelection resets it. Holders pass clicks, likes, replies and
 * mentions to the inherited callbacks.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getCommentCount
import app.data.provider.displayName
import app.data.provider.hasReplies
import app.data.provider.id
import app.data.provider.getItemType
import com.zenrivel.mobile.ui.community.CallbackPagingAdapter
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.feed.fragment.BaseCommentViewHolder
import com.zenrivel.mobile.ui.feed.fragment.ItemBinder
import com.zenrivel.mobile.ui.onLongPressListener
import com.zenrivel.mobile.ui.widget.CommunityCommentView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject

class CommentsAdapter : CallbackPagingAdapter(false) {
    /**
     * Id of the long-pressed comment, or null when none is selected.
     */
    private var selectedCommentId: String? = null
    /**
     * Both next-page error hooks use the same load-more layout and holder.
     */
    override fun createNextErrorHolder(parent: ViewGroup): PagingAdapter.NextErrorViewHolder {
        val view = parent.inflateItem(R.layout.list_item_load_more_comments)
        return NextErrorViewHolder(view)
    }

    fun clearSelection() {
        selectedCommentId = null
        // Rebinds every row, so a highlighted comment loses its selected state.
        notifyDataSetChanged()
    }

    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflateItem(R.layout.list_item_no_comments_yet)
        return EmptyCommentsViewHolder(view)
    }
    override fun createNextErrorRetryHolder(parent: ViewGroup): PagingAdapter.NextErrorViewHolder {
        val view = parent.inflateItem(R.layout.list_item_load_more_comments)
        return NextErrorViewHolder(view)
    }

    /**
     * Cases are tried in order and the first match wins, so once posts exist, position 0 is always
     * the post. Position 1 carries the paging row: 4 after a next-page error, and with a next
     * page, 3 while loading and 6 otherwise. Example: with posts loaded and a next page not
     * loading, positions 0, 1, 2 give 8, 6, 7.
     */
    override fun getItemViewType(i: Int): Int {
        return when {
            state.hasPosts() && i == 0 -> 8
            state.isLoading && state.posts == null && state.error == null -> 1
            state.hasError() && !state.hasPosts() -> 2
            state.hasNextError() && state.hasPosts() -> when (i) {
                1 -> 4
                else -> 7
            }
            state.hasNextPage() && state.hasPosts() -> when (i) {
                1 -> if (state.isNextLoading) 3 else 6
                else -> 7
            }
            // When the only loaded item is the header, position 1 takes type 5 instead of a
            // comment row.
            state.hasPosts() && state.postCount == 1 && getItemAt(0).getItemType() == "header" && i == 1 -> 5
            else -> 7
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is ItemBinder) {
            if (position == 0) {
                val item = getItemAt(position)
                if (item != null) {
                    holder.bind(item)
                }
            } else {
                // Rows after the post map backwards onto items, skipping the load-more row when a
                // next page exists. With 5 items and no next page, position 1 binds item 4 and
                // position 4 binds item 1. With a next page, position 2 binds item 5 - 2 + 1 = 4.
                val item = getItemAt(
                    state.postCount - position + if (state.hasNextPage()) 1 else 0
                )
                if (item != null) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            7 -> CommentViewHolder(parent.inflateItem(R.layout.list_item_community_comment))
            8 -> PostViewHolder(parent.inflateItem(R.layout.list_item_community_post_single))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Binds the post through BaseCommentViewHolder and routes its like, group, image and user
     * hooks to onPinChange, onPairSelect, onListSelect and onPairLongSelect.
     */
    private inner class PostViewHolder(view: View) : BaseCommentViewHolder(view), ItemBinder {
        private val commentsView: View? = view.findViewById(R.id.comments)

        override fun onLikeChanged(id: String, like: Boolean) {
            onPinChange?.invoke(id, like)
        }

        override fun onGroupClick(id: String, name: String?) {
            onPairSelect?.invoke(id, name)
        }

        override fun onImagesClick(images: ArrayList<String>, position: Int) {
            onListSelect?.invoke(images, position)
        }

        override fun onUserClick(id: String, name: String?) {
            onPairLongSelect?.invoke(id, name)
        }

        override fun bind(item: JsonObject) {
            super.bind(item)
            // A missing or non-positive comment count hides the comments section.
            val commentCount = item.getCommentCount() ?: 0
            commentsView?.visibility = if (commentCount <= 0) View.GONE else View.VISIBLE
        }
    }

    private inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder {
        /**
         * Id this holder currently accepts long presses for; null when the bound comment has no
         * replies.
         */
        private var longPressCommentId: String? = null

        /**
         * Sets the comment view's like listener to report an empty string, this comment's id and
         * the new like state through onActionTriple.
         */
        private fun bindExpandToggle(commentId: String) {
            (itemView as? CommunityCommentView)?.setLikeListener { like ->
                onActionTriple?.invoke("", commentId, like)
            }
        }

        private fun bindSelection(commentId: String) {
            itemView.onLongPressListener {
                if (commentId == longPressCommentId) {
                    onTagLongClick?.invoke(commentId)
                    // The row is highlighted at once, and the id is stored so later binds of this
                    // comment restore the highlight.
                    itemView.isSelected = true
                    selectedCommentId = commentId
                }
            }
        }

        private fun updateSelectedState(commentId: String) {
            // With no selection, null never equals an id, so the row shows as unselected.
            itemView.isSelected = commentId == selectedCommentId
        }

        override fun bind(item: JsonObject) {
            (itemView as? CommunityCommentView)?.let { commentView ->
                item.id?.let { commentId ->
                    bindExpandToggle(commentId)
                    updateSelectedState(commentId)
                }

                // Long-press selection is active only for comments with replies; a listener left
                // from a recycled item does nothing for other rows.
                longPressCommentId = if (item.hasReplies) item.id else null
                if (item.hasReplies) {
                    item.id?.let { bindSelection(it) }
                }

                commentView.setComment(item)
                commentView.setProfileListener { user ->
                    user.id?.let { onPairLongSelect?.invoke(it, user.displayName()) }
                }
                commentView.setReplyListener { comment ->
                    onMenuOpen?.invoke(comment)
                }
                // Mention taps go to the same onPairLongSelect callback as profile taps.
                commentView.setMentionListener { userId, name ->
                    onPairLongSelect?.invoke(userId, name)
                }
            }
        }
    }

    private inner class EmptyCommentsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
