/*
 * Supplies the follow-requests variant of the connections adapter, whose item holder shows an
 * empty-list message.
 */
package com.zenrivel.mobile.ui.social_network.connections

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.ui.community.PagingAdapter.EmptyViewHolder
import com.zenrivel.xmobile.R

class FollowRequestsAdapter : ConnectionsAdapter() {

    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflateItem(R.layout.list_item_empty_text)
        // The message is set only when the inflated root is an AppCompatTextView, otherwise the
        // layout's own text stays.
        if (view is AppCompatTextView) {
            view.text = view.context.getString(R.string.community_no_follow_request_yet)
        }
        return EmptyViewHolder(
            view,
        )
    }

}
