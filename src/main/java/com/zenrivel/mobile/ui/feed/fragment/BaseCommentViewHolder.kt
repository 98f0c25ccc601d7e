package com.zenrivel.mobile.ui.feed.fragment

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import app.data.provider.getCreatedAt
import app.data.provider.isLiked
import app.data.provider.getLikeCount
import app.data.provider.getMedia
import app.data.provider.getText
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.binding.setImage
import com.zenrivel.mobile.ui.binding.setTimeAgo
import com.zenrivel.mobile.ui.toggleLike
import com.zenrivel.mobile.ui.widget.ExpandableTextView
import com.zenrivel.xmobile.R

/**
 * Binds the common part of a post row: author, group, time, text, images and likes. A post shows
 * all its images in a strip when multiple, otherwise only the first. State that must outlive
 * recycled holders (expanded texts, the image last opened) lives in the adapter, behind the hooks.
 */
abstract class BaseCommentViewHolder(view: View, private val multiple: Boolean = false) :
    RecyclerView.ViewHolder(view), ItemBinder {

    /**
     * Every view is optional, so a layout that lacks some of these ids still binds and skips those
     * parts.
     */
    private val avatarView: AppCompatImageView? = view.findViewById(R.id.icon)
    private val nameView: AppCompatTextView? = view.findViewById(R.id.title)
    private val groupView: AppCompatTextView? = view.findViewById(R.id.header)
    private val timeView: AppCompatTextView? = view.findViewById(R.id.time)
    private val textView: ExpandableTextView? = view.findViewById(R.id.text)
    private val imagesLayout: LinearLayout? = view.findViewById(R.id.images)
    private val likeView: AppCompatImageView? = view.findViewById(R.id.like)
    private val likesCountView: AppCompatTextView? = view.findViewById(R.id.likes_count)

    /**
     * Remembers that the post's text was expanded.
     */
    open fun markSeen(id: String) {}

    /**
     * Whether the post's text shows in full.
     */
    open fun isIdSeen(id: String?): Boolean = true

    /**
     * Remembers the image of the post last opened.
     */
    open fun rememberIndex(id: String, index: Int) {}

    abstract fun onLikeChanged(id: String, isLiked: Boolean)

    abstract fun onGroupClick(groupId: String, groupName: String?)

    abstract fun onImagesClick(images: ArrayList<String>, index: Int)

    abstract fun onUserClick(userId: String, userName: String?)

    /**
     * Scrolls the image strip to the image at index.
     */
    fun setCommentIndex(index: Int) {
        // An index outside the strip returns without scrolling. The scroll is posted so it runs
        // after layout, when the child's left edge is known.
        val image = imagesLayout?.getChildAt(index) ?: return
        (imagesLayout.parent as? HorizontalScrollView)?.post {
            (imagesLayout.parent as? HorizontalScrollView)?.scrollTo(image.left, 0)
        }
    }

    override fun bind(item: JsonObject) {
        val postId = AudioItemHelpers.getId(item)
        val user = AudioItemHelpers.getUser(item)
        avatarView?.setAvatar(AudioItemHelpers.getAvatarUrl(user), R.drawable.ic_profile_community_placeholder)
        nameView?.text = AudioItemHelpers.getUserName(user)
        // Without a user id, no click listener is set here.
        AudioItemHelpers.getId(user)?.let { userId ->
            val listener = View.OnClickListener { onUserClick(userId, AudioItemHelpers.getUserName(user)) }
            avatarView?.setOnClickListener(listener)
            nameView?.setOnClickListener(listener)
        }

        val group = AudioItemHelpers.getGroup(item)
        groupView?.text = AudioItemHelpers.getDisplayName(group)
        // The label is hidden when the post has no group.
        groupView?.visibility = if (group == null) View.GONE else View.VISIBLE
        AudioItemHelpers.getId(group)?.let { groupId ->
            groupView?.setOnClickListener { onGroupClick(groupId, AudioItemHelpers.getDisplayName(group)) }
        }

        item.getCreatedAt()?.toLong()?.let { timeView?.setTimeAgo(it) }

        // A collapsed text expands on tap, and the adapter remembers it.
        textView?.text = item.getText()
        // Posts not marked seen start at COLLAPSED_LINES (4) lines. The default isIdSeen returns
        // true, so a subclass that does not override it always shows full text.
        textView?.maxLines = if (isIdSeen(postId)) Int.MAX_VALUE else COLLAPSED_LINES
        // A tap handler is added only when the listener reports expandable and the post has an id.
        textView?.setOnExpandListener { expandable ->
            if (expandable && postId != null) textView.setOnClickListener {
                markSeen(postId)
                textView.maxLines = Int.MAX_VALUE
            }
        }

        // Media without a url are skipped, so indexes count only media that have one.
        val images = ArrayList<String>()
        item.getMedia()?.forEach { media ->
            AudioItemHelpers.getUrl(media.asJsonObject)?.let { images.add(it) }
        }
        // Views from the item this holder showed before are removed first, because holders are
        // reused.
        imagesLayout?.removeAllViews()
        imagesLayout?.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
        // With multiple false only the first image is shown, but a click still passes the full
        // list with its index.
        images.take(if (multiple) images.size else 1).forEachIndexed { index, url ->
            val imageView = AppCompatImageView(itemView.context)
            imageView.adjustViewBounds = true
            imageView.setImage(url)
            imageView.setOnClickListener {
                // The image index is saved for the post before the images open.
                postId?.let { rememberIndex(it, index) }
                onImagesClick(images, index)
            }
            imagesLayout?.addView(imageView)
        }

        likeView?.isSelected = item.isLiked()
        likeView?.setOnClickListener { view ->
            view.toggleLike(R.animator.like_comment) { liked ->
                postId?.let { onLikeChanged(it, liked) }
            }
        }
        // A missing count counts as zero, and zero shows no text instead of a plural.
        val likes = item.getLikeCount() ?: 0
        likesCountView?.text = if (likes > 0) itemView.resources.getQuantityString(R.plurals.likes, likes, likes) else null
    }

    private companion object {
        const val COLLAPSED_LINES = 4
    }
}
