/*
 * Shows a paged list of groups as rows. onCreateViewHolder builds a GroupViewHolder for view type
 * 7 and passes other types to the base adapter. onBindViewHolder lets the base bind first, then
 * fills group rows from getItemAt. Each row shows the group name and a line of participant and
 * post counts, and a tap reports the group's id and name through onPairSelect.
 */
package com.zenrivel.mobile.ui.social_network.group

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.zenrivel.mobile.ui.community.CallbackPagingAdapter
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.widget.CenteredImageSpan
import com.zenrivel.xmobile.R

import app.data.provider.displayName
import app.data.provider.id
import app.data.provider.participantCount
import app.data.provider.postsCount
import app.data.provider.AudioItem

class GroupListAdapter: CallbackPagingAdapter(true) {
    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Returns a plain EmptyViewHolder over the no-data layout, with no bind logic of its own.
        return PagingAdapter.EmptyViewHolder(parent.inflateItem(R.layout.list_item_comminity_no_data))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // view type of a group row
            7 -> {
                GroupViewHolder(parent.inflateItem(R.layout.list_item_community_group))
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter binds every holder first. Group data is applied only to a
        // GroupViewHolder, and a null item at the position skips that step.
        super.onBindViewHolder(holder, position)
        if(holder is GroupViewHolder) {
            getItemAt(position)?.let {
                holder.bind(it)
            }
        }
    }

    private inner class GroupViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val title: AppCompatTextView? = view.findViewById(R.id.title)
        private val postsAndCommentsCount: AppCompatTextView? = view.findViewById(R.id.posts_and_comments_count)

        fun bind(item: AudioItem) {
            title?.text = item.displayName()
            // Setting the listener on each bind replaces the one left on a recycled row, so a tap
            // reports the item bound last. Taps on a row whose item has no id do nothing.
            itemView.setOnClickListener {
                item.id?.let {
                    onPairSelect?.invoke(it, item.displayName())
                }
            }

            // Example: with participantCount 3 and postsCount null, the text is the plural
            // participants string for 3, then a dot icon, then the posts format filled with 0.
            // Without a participant count, only the posts part appears.
            val participantsCount = item.participantCount()
            postsAndCommentsCount?.apply {
                text = SpannableStringBuilder().apply {
                    if (participantsCount != null) {
                        append(itemView.context.resources.getQuantityString(R.plurals.participants, participantsCount, participantsCount))
                    }
                    if (participantsCount != null) {
                        append(createDotSpan(R.drawable.ic_dot))
                    }
                    append(itemView.context.getString(R.string.post_and_comments_format_string, item.postsCount() ?: 0))
                }
            }
        }

        // the middle character is drawn as the given icon
        private fun createDotSpan(@DrawableRes iconRes: Int): SpannableString {
            // The span covers only index 1, so the spaces on either side stay as gaps between the
            // dot and the surrounding text.
            val string = SpannableString(" \r ")
            string.setSpan(
                CenteredImageSpan(itemView.context, iconRes),
                1,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            return string
        }
    }

}
