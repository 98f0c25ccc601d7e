/*
 * Base RecyclerView adapter that draws a paged list from the latest PageableResponse it observes.
 * Each new response replaces the whole state and redraws every row. getItemCount and
 * getItemViewType read the same state to choose between a single loading or error row, the posts
 * with a trailing loading or error row, and an empty placeholder. Binding the trailing loading row
 * calls onLoadNext with the next-page token. Subclasses supply content holders through
 * createItemHolder.
 */
package com.zenrivel.mobile.ui.community

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.AudioItem
import app.dataprovider.AudioItemHelpers
import com.zenrivel.mobile.ui.social.PageableResponse
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R

abstract class PagingAdapter(private val showHeader: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Observer<PageableResponse> {

    /**
     * Row view types; getItemViewType returns one of them and onCreateViewHolder maps each one to
     * a holder.
     */
    companion object {
        private const val LOADING = 1
        private const val ERROR = 2
        private const val LOADING_NEXT = 3
        private const val ERROR_NEXT = 4
        private const val EMPTY = 5
        private const val NEXT_PAGE = 6
        private const val CONTENT = 7
    }

    protected var state = PageableResponse()
        private set
    protected var onLoadNext: ((nextPage: String) -> Unit)? = null
    protected var onRetry: (() -> Unit)? = null

    /**
     * A null value falls back to an empty PageableResponse, and every change redraws all rows
     * because no finer change is reported.
     */
    override fun onChanged(value: PageableResponse?) {
        state = value ?: PageableResponse()
        notifyDataSetChanged()
    }

    protected fun ViewGroup.inflateItem(layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, this, false)

    /**
     * Returns null when the position is past the end of the posts or when there are no posts.
     */
    protected fun getItemAt(pos: Int): AudioItem? {
        state.posts?.elementAtOrNull(pos)?.let {
            return it.asJsonObject
        }
        return null
    }

    protected open fun createCommunityErrorHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ErrorViewHolder(parent.inflateItem(R.layout.list_item_community_error))
    }

    protected open fun createNextErrorHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NextErrorViewHolder(parent.inflateItem(R.layout.list_item_next_error))
    }

    protected open fun createLoadingHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return LoadingViewHolder(parent.inflateItem(R.layout.list_item_loading))
    }

    protected open fun createNextErrorRetryHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NextErrorViewHolder(parent.inflateItem(R.layout.list_item_next_error))
    }

    protected open fun createNextLoadingHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NextLoadingViewHolder(parent.inflateItem(R.layout.list_item_next_loading))
    }

    @JvmName("setOnLoadNextCallback")
    fun setOnLoadNext(cb: ((nextPage: String) -> Unit)?) {
        onLoadNext = cb
    }

    @JvmName("setOnRetryCallback")
    fun setOnRetry(cb: (() -> Unit)?) {
        onRetry = cb
    }

    override fun getItemCount(): Int {
        // Example: ten posts with a next page gives eleven rows, with the extra row at position
        // ten for the loading or load-next entry. A single loading or error row gives one.
        return when {
            // return loading
            (state.isLoading && state.posts == null) ||
                    (state.hasError() && !state.hasPosts()) -> 1 // return error
            // return content with next error or next loading
            (state.hasNextError() && state.hasPosts()) ||
                    (state.hasNextPage() && state.hasPosts()) -> state.postCount + 1

            // If the only post is of type "header", a second row is added to hold the empty
            // placeholder under it.
            state.hasPosts() && state.postCount == 1 && AudioItemHelpers.getItemType(getItemAt(0)) == "header" -> 2
            state.hasPosts() && state.postCount == 0 -> 1
            else -> if (state.hasPosts()) state.postCount else 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            state.isLoading && state.posts == null && state.error == null -> LOADING
            state.hasError() && !state.hasPosts() -> ERROR
            state.hasNextError() && state.hasPosts() ->
                if (position == state.postCount) ERROR_NEXT else CONTENT
            state.hasNextPage() && state.hasPosts() ->
                if (position == state.postCount) {
                    // Without a header, and while no next page is loading, the trailing row
                    // becomes the tap-to-load NEXT_PAGE row, which uses the next-error layout, so
                    // nothing loads until it is tapped.
                    if (showHeader || state.isNextLoading) LOADING_NEXT else NEXT_PAGE
                } else CONTENT
            (state.hasPosts() && state.postCount == 0) ||
                    (state.hasPosts() && state.postCount == 1 && AudioItemHelpers.getItemType(getItemAt(0)) == "header" && position == 1) ->
                EMPTY

            else -> CONTENT
        }
    }

    protected abstract fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder

    /**
     * Binding the next-loading row is what starts the next-page request, so scrolling to the end
     * of the list loads more. A rebind of that row calls onLoadNext again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NextLoadingViewHolder) {
            state.nextPage?.let {
                onLoadNext?.invoke(it)
            }
        }
        if (holder is ErrorViewHolder) {
            state.error?.let {
                holder.showError(it)
            }
        }
    }

    /**
     * CONTENT goes to the else branch and throws, so subclasses must create content holders
     * themselves before handing other types to this method. EMPTY goes through createItemHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        EMPTY -> createItemHolder(parent)
        LOADING -> createLoadingHolder(parent)
        ERROR -> createCommunityErrorHolder(parent)
        ERROR_NEXT -> createNextErrorRetryHolder(parent)
        LOADING_NEXT -> createNextLoadingHolder(parent)
        NEXT_PAGE -> createNextErrorHolder(parent)
        else -> throw IllegalArgumentException()
    }

    inner class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root view of the community error layout must be a PIErrorView, or this cast throws
         * when the holder is created.
         */
        private val errorView = itemView as PIErrorView

        fun showError(error: Throwable) {
            errorView.setError(error)
            errorView.setOnRetry {
                onRetry?.invoke()
            }
        }
    }

    protected class NextLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class LoadingViewHolder(vew: View) : RecyclerView.ViewHolder(vew)
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Tapping the row asks again for the stored next page; this holder backs both the ERROR_NEXT
     * and NEXT_PAGE rows.
     */
    inner class NextErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                state.nextPage?.let {
                    onLoadNext?.invoke(it)
                }
            }
        }
    }
}
