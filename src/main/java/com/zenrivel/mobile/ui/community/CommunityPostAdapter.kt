/*
 * Binds a paged list of community posts, held as JSON objects, to rows: post rows with up to three
 * comment previews and an options menu, header rows built by the subclass, and an empty-state row.
 * getItemViewType remaps header items, onCreateViewHolder picks the holder for each type, and
 * onBindViewHolder runs the base binding and then calls bind on ItemBinder holders. Holders are
 * inner, so they all share the adapter's seen ids, remembered comment indexes and selected
 * comment. User actions go out through nullable callback properties called with ?.invoke, so an
 * unset callback turns that action into a no-op.
 */
package com.zenrivel.mobile.ui.community

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import app.extras.toJsonObjectList
import com.zenrivel.mobile.ui.onLongPressListener
import com.zenrivel.mobile.ui.feed.fragment.BaseCommentViewHolder
import com.zenrivel.mobile.ui.feed.fragment.ItemBinder
import com.zenrivel.mobile.ui.widget.CommunityCommentView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject

/**
 * Subclasses must supply the header holder used for view type 8.
 */
abstract class CommunityPostAdapter: CallbackPagingAdapter(true) {

    /**
     * Maps a post id to the index last passed to rememberIndex. It lives on the adapter, so a
     * reused holder can restore the index when it binds that post again.
     */
    private val commentIndexes = HashMap<String, Int>()
    /**
     * Ids passed to markSeen, kept on the adapter so they outlast holder reuse.
     */
    private val seenIds = hashSetOf<String>()
    /**
     * Holds the id of the comment last long-pressed for deletion; bind compares each comment
     * against it, and clearSelection resets it.
     */
    private var selectedPostId: String? = null

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    inner class PostViewHolder(view: View): BaseCommentViewHolder(view, multiple = true), ItemBinder {

        private val commentsLayout = view.findViewById<LinearLayout>(R.id.comments)
        /**
         * These views are nullable, and every use goes through ?., so a layout without them still
         * binds.
         */
        private val firstCommentView: CommunityCommentView? = view.findViewById(R.id.first_comment)
        private val secondCommentView: CommunityCommentView? = view.findViewById(R.id.second_comment)
        private val thirdCommentView: CommunityCommentView? = view.findViewById(R.id.third_comment)
        private val moreView = view.findViewById<View>(R.id.more)
        private val commentsIcon = view.findViewById<AppCompatImageView>(R.id.comments_icon)

        override fun markSeen(id: String) {
            seenIds.add(id)
        }

        override fun isIdSeen(id: String?): Boolean {
            // A null id counts as seen.
            return id?.let { seenIds.contains(id) } ?: true
        }

        override fun rememberIndex(id: String, index: Int) {
            // Keeps the base behaviour and also records the index per post for later rebinds.
            super.rememberIndex(id, index)
            commentIndexes[id] = index
        }

        /**
         * These overrides only forward to the adapter's callbacks.
         */
        override fun onLikeChanged(id: String, isLiked: Boolean) {
            onPinChange?.invoke(id, isLiked)
        }

        override fun onGroupClick(groupId: String, groupName: String?) {
            onPairSelect?.invoke(groupId, groupName)
        }

        override fun onImagesClick(images: ArrayList<String>, index: Int) {
            onListSelect?.invoke(images, index)
        }

        override fun onUserClick(userId: String, userName: String?) {
            onPairLongSelect?.invoke(userId, userName)
        }

        override fun bind(item: JsonObject) {
            super.bind(item)
            // A null comment list skips the whole block, so the comments layout keeps the
            // visibility it had before.
            AudioItemHelpers.getComments(item)?.let { comments ->
                if (comments.size() == 0) {
                    commentsLayout?.isVisible = false
                } else {
                    commentsLayout?.isVisible = true
                    // All three views are hidden first, so a recycled row that showed three
                    // comments does not keep stale ones when the new post has fewer.
                    firstCommentView?.isVisible = false
                    secondCommentView?.isVisible = false
                    thirdCommentView?.isVisible = false
                    val views = listOf(firstCommentView, secondCommentView, thirdCommentView)
                    // Takes the first three comments in reverse order. With comments A, B, C, D it
                    // keeps A, B, C and gives C to the first view, B to the second and A to the
                    // third. With only A and B, B goes first, A second, and the third view stays
                    // hidden.
                    val commentsIterator = comments.toJsonObjectList().take(3).reversed().iterator()
                    val viewsIterator = views.iterator()
                    while (commentsIterator.hasNext() && viewsIterator.hasNext()) {
                        // A null view is skipped without consuming a comment, so that comment goes
                        // to the next view.
                        viewsIterator.next()?.let { view ->
                            view.isVisible = true
                            commentsIterator.next()?.let { comment ->
                                view.setComment(comment)
                                // Opening a profile takes the id and name from the object the view
                                // passes in and routes them through onUserClick.
                                view.setProfileListener {
                                    AudioItemHelpers.getId(it)?.let { id ->
                                        onUserClick(id, AudioItemHelpers.getUserName(it))
                                    }
                                }
                                // The like, long-press, reply, mention and selection wiring is set
                                // only when both the post and the comment have ids.
                                AudioItemHelpers.getId(item)?.let { postId ->
                                    AudioItemHelpers.getId(comment)?.let { commentId ->
                                        view.setLikeListener {
                                            // Sends the post id, the comment id and the value the
                                            // like listener reports.
                                            onActionTriple?.invoke(postId, commentId, it)
                                        }
                                        view.onLongPressListener {
                                            // Only comments that canDelete allows become selected.
                                            // The stored id lets later binds restore the
                                            // highlight.
                                            if (AudioItemHelpers.canDelete(comment)) {
                                                onTagLongClick?.invoke(commentId)
                                                view.isSelected = true
                                                selectedPostId = commentId
                                            }
                                        }
                                        // Reply sends the post id to the same callback as a row
                                        // click.
                                        view.setReplyListener {
                                            AudioItemHelpers.getId(item)?.let {
                                                onTextSelect?.invoke(it)
                                            }
                                        }
                                        view.setMentionListener { id, name ->
                                            onPairLongSelect?.invoke(id, name)
                                        }
                                        // Restores the highlight on every bind, because holders
                                        // are reused across positions.
                                        view.isSelected = commentId == selectedPostId
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Tapping anywhere on the row opens the post by its id.
            AudioItemHelpers.getId(item)?.let { id ->
                itemView.setOnClickListener {
                    onTextSelect?.invoke(id)
                }
            }
            // The menu is rebuilt on every tap, so its entries follow the item as it is at that
            // moment.
            moreView?.setOnClickListener { v ->
                val context = ContextThemeWrapper(v.context, R.style.CommunityPopup)
                val popupMenu = PopupMenu(context, v)
                // The user entry appears only when the post has a user name. Its title is the
                // format string filled with that name and rendered as HTML.
                if (AudioItemHelpers.getUser(item)?.let { AudioItemHelpers.getUserName(it) } != null) {
                    popupMenu.menu.add(0, R.id.see_user, 0,
                        HtmlCompat.fromHtml(itemView.context.getString(R.string.community_see_format_string,
                            AudioItemHelpers.getUserName(AudioItemHelpers.getUser(item))),
                            HtmlCompat.FROM_HTML_MODE_COMPACT))
                }
                if (AudioItemHelpers.getDisplayName(AudioItemHelpers.getGroup(item)) != null) {
                    popupMenu.menu.add(0, R.id.see_group, 0,
                        HtmlCompat.fromHtml(itemView.context.getString(R.string.community_see_format_string,
                            AudioItemHelpers.getDisplayName(AudioItemHelpers.getGroup(item))),
                            HtmlCompat.FROM_HTML_MODE_COMPACT))
                }
                // The edit and delete entries come from menu resources and depend on the item's
                // permission flags.
                if (AudioItemHelpers.canEdit(item)) {
                    popupMenu.inflate(R.menu.community_post_edit)
                }
                if (AudioItemHelpers.canDelete(item)) {
                    popupMenu.inflate(R.menu.community_post_delete)
                }
                // Handled ids return true; unknown ids return false. Edit passes the whole item,
                // while delete passes only the post id.
                popupMenu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.edit -> {
                            onItemLongClick?.invoke(item)
                            true
                        }
                        R.id.delete -> {
                            AudioItemHelpers.getId(item)?.let {
                                onLinkClick?.invoke(it)
                            }
                            true
                        }
                        R.id.see_user -> {
                            AudioItemHelpers.getId(AudioItemHelpers.getUser(item))?.let { id ->
                                onPairLongSelect?.invoke(id, AudioItemHelpers.getUserName(AudioItemHelpers.getUser(item)))
                            }
                            true
                        }
                        R.id.see_group -> {
                            AudioItemHelpers.getId(AudioItemHelpers.getGroup(item))?.let { id ->
                                onPairSelect?.invoke(id, AudioItemHelpers.getDisplayName(AudioItemHelpers.getGroup(item)))
                            }
                            true
                        }
                        else -> false
                    }
                }
                popupMenu.show()
            }
            // Posts that never reported an index start at comment index 0.
            AudioItemHelpers.getId(item)?.let { id ->
                val index = commentIndexes[id] ?: 0
                setCommentIndex(index)
            }
            AudioItemHelpers.getId(item)?.let { id ->
                commentsIcon?.setOnClickListener {
                    onTextSelect?.invoke(id)
                }
            }
        }
    }

    /**
     * Clears the highlighted comment and rebinds every row so no view stays selected.
     */
    fun clearSelection() {
        selectedPostId = null
        notifyDataSetChanged()
    }

    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflateItem(R.layout.list_item_empty_text)
        // The text is set only when the inflated root is an AppCompatTextView.
        if (view is AppCompatTextView) {
            view.text = view.context.getString(R.string.no_posts_yet)
        }
        return EmptyViewHolder(view)
    }

    // View type 7 is a post row; a post item of type "header" becomes view type 8
    override fun getItemViewType(position: Int): Int {
        var viewType = super.getItemViewType(position)
        if (viewType == 7) {
            // If getItemAt returns null, the type is null and the row stays a post row.
            val type = getItemAt(position)?.let { AudioItemHelpers.getItemType(it) }
            when (type) {
                "header" -> viewType = 8
            }
        }
        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base binding runs first. Then holders that are ItemBinder get the item, and a null
        // item skips binding.
        super.onBindViewHolder(holder, position)
        if (holder is ItemBinder) {
            getItemAt(position)?.let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            8 -> onCreateHeaderViewHolder(parent)
            7 -> {
                // The view is inflated with attachToRoot false, because RecyclerView attaches the
                // row itself.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_community_post, parent, false)
                PostViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
