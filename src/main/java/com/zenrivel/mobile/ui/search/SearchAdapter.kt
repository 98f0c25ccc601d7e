/*
 * Drives the search results list on CallbackPagingAdapter. It supplies search layouts for the
 * empty, error and loading rows the base adapter requests, creates result rows for view type 7,
 * and fills the empty row with a message quoting the query from the adapter state. Result rows
 * render an item according to its type and pass taps to the inherited onPairSelect or
 * onPairLongSelect callbacks.
 */
package com.zenrivel.mobile.ui.search

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getAvatarUrl
import app.data.provider.getCount
import app.data.provider.id
import app.data.provider.getQueryText
import app.data.provider.getTitle
import app.data.provider.getType
import app.data.provider.AudioItem
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.community.CallbackPagingAdapter
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.xmobile.R

class SearchAdapter : CallbackPagingAdapter(true) {

    /**
     * The row built here is the empty-results row, which onBindViewHolder fills with the
     * no-results text.
     */
    override fun createItemHolder(parent: ViewGroup) =
        PagingAdapter.EmptyViewHolder(
            parent.inflateItem(R.layout.list_item_search_empty)
        )

    override fun createCommunityErrorHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ErrorViewHolder(
            parent.inflateItem(R.layout.list_item_search_error)
        )
    }

    override fun createLoadingHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PagingAdapter.LoadingViewHolder(
            parent.inflateItem(R.layout.list_item_loading_row)
        )
    }

    /**
     * Base binding runs first. Then a result row gets its item, skipped when getItemAt returns
     * null, and the empty row gets its message.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is ResultViewHolder) {
            val f = getItemAt(position) ?: return
            holder.bind(f)
        }

        if (holder is PagingAdapter.EmptyViewHolder) {
            // The empty layout's root must be an AppCompatTextView, or this cast throws.
            val emptyView = holder.itemView as AppCompatTextView
            val post = state.post
            val query = post?.getQueryText()
            // With a query, the resource string is formatted with it and rendered as HTML, so
            // markup in the resource shows as styled text; without one, the plain no-results
            // message is used.
            if (query != null) {
                emptyView.text = HtmlCompat.fromHtml(
                    holder.itemView.context.getString(
                        R.string.community_search_no_results_query,query
                    ),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            } else {
                emptyView.text =
                    holder.itemView.context.getString(R.string.community_search_no_results)
            }
        }
    }

    /**
     * View type 7 creates a result row here; every other type is delegated to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // view type of a search result row
            7 ->
                ResultViewHolder(parent.inflateItem(R.layout.list_item_search_result))
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }


    /**
     * Looks up its three views once per holder; each is nullable, so a layout lacking one skips
     * that part of the binding.
     */
    private inner class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val iconView: AppCompatImageView? = itemView.findViewById(R.id.icon)
        private val titleView: AppCompatTextView? = itemView.findViewById(R.id.title)
        private val descriptionView: AppCompatTextView? = itemView.findViewById(R.id.description)

        fun bind(f: AudioItem) {

            titleView?.text = f.getTitle()
            // A missing count is shown as 0, which also selects the plural form for zero.
            val count = f.getCount() ?: 0
            // Types other than these two set only the title.
            when(f.getType()){
                "community_group" -> {
                    iconView?.setImageResource(R.drawable.ic_group_round)
                    descriptionView?.text = itemView
                        .resources.getQuantityString(R.plurals.participants, count, count)

                    // Group rows report a tap through onPairSelect with the item id and title;
                    // taps on items without an id are ignored.
                    itemView.setOnClickListener {
                        val id = f.id
                        if (id != null) {
                            onPairSelect?.invoke(id, f.getTitle())
                        }
                    }
                }

                "user" -> {
                    iconView?.setAvatar(
                        f.getAvatarUrl(),
                        R.drawable.ic_profile_community_placeholder
                    )
                    descriptionView?.text = itemView
                        .resources.getQuantityString(R.plurals.followers, count, count)

                    // User rows report a plain tap through onPairLongSelect, not onPairSelect;
                    // taps on items without an id are ignored.
                    itemView.setOnClickListener {
                        val id = f.id
                        if (id != null) {
                            onPairLongSelect?.invoke(id, f.getTitle())
                        }
                    }
                }
            }
        }
    }
}
