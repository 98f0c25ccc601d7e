/*
 * Renders notification rows in a paged list on top of CallbackPagingAdapter(true). View type 7
 * gets a NotificationViewHolder, every other type falls back to the base adapter, and the empty
 * state uses the no-activities layout. onBindViewHolder lets the base class bind first, then fills
 * notification holders from the JSON item at that position. Each row bolds a mentioned name, shows
 * avatar, relative time and optional media, and reports taps through the inherited
 * onPairLongSelect and onTextSelect callbacks.
 */
package com.zenrivel.mobile.ui.social_network.notifications

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getAvatarUrl
import app.data.provider.displayName
import app.data.provider.id
import app.data.provider.mediaUrl
import app.data.provider.messageText
import app.data.provider.notification
import app.data.provider.postId
import app.data.provider.getTimestamp
import app.data.provider.getUser
import com.bumptech.glide.Glide
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.binding.setTimeAgo
import com.zenrivel.mobile.ui.community.CallbackPagingAdapter
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject

class NotificationsAdapter : CallbackPagingAdapter(true) {
    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflateItem(R.layout.list_item_no_activities)
        return PagingAdapter.EmptyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is NotificationViewHolder) {
            val item = getItemAt(position)
            if (item != null) {
                holder.bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            7 -> {
                NotificationViewHolder(parent.inflateItem(R.layout.list_item_notification))
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    private inner class NotificationViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        private val icon: AppCompatImageView? = view.findViewById(R.id.icon)
        private val message: AppCompatTextView? = view.findViewById(R.id.message)
        private val time: AppCompatTextView? = view.findViewById(R.id.time)
        private val mediaView = view.findViewById<AppCompatImageView>(R.id.media_image)

        fun bind(item: JsonObject) {
            val text = item.messageText
            val name = item.notification.getUser().displayName()
            // Finds the first "@name" in the text. indexOf's -1 becomes null, and so does a
            // missing name or text, in which case the text is shown unchanged.
            val mention = if (name != null && text != null) {
                text.indexOf("@$name").takeIf { it >= 0 }
            } else {
                null
            }
            if (mention == null) {
                message?.text = text
            } else {
                // Drop the '@' and show the mentioned name in bold.
                message?.text = text?.removeRange(mention, mention + 1)?.let { plain ->
                    SpannableString(plain).apply {
                        // Once the '@' is removed, the name starts at the mention index, so the
                        // span covers the name's length from there: "@Ann liked" with name "Ann"
                        // becomes "Ann liked", bold over 0..3.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            mention,
                            mention + (item.notification.getUser().displayName()?.length ?: 0),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }

            val avatar = item.notification.getUser().getAvatarUrl()
            icon?.setAvatar(avatar, R.drawable.ic_profile_community_placeholder)
            // The avatar tap listener is set only when the user has an id, and it passes that id
            // together with the display name.
            item.notification.getUser().id?.let { userId ->
                icon?.setOnClickListener {
                    onPairLongSelect?.invoke(userId, item.notification.getUser().displayName())
                }
            }
            // The timestamp is converted with toLong before formatting. With no timestamp, this
            // bind leaves the time view as it is.
            item.getTimestamp()?.let { time?.setTimeAgo(it.toLong()) }

            val media = item.notification.mediaUrl
            // With no media URL the image view is GONE, so it takes no space. Otherwise Glide
            // loads the URL into it, tied to this row's view.
            if (media == null) {
                mediaView.visibility = View.GONE
            } else {
                mediaView.visibility = View.VISIBLE
                Glide.with(itemView).load(media).into(mediaView)
            }
            // A row tap reports the notification's post id and does nothing when there is none.
            itemView.setOnClickListener {
                item.notification.postId?.let { postId ->
                    onTextSelect?.invoke(postId)
                }
            }
        }
    }
}
