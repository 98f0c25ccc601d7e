/*
 * A base screen for a feed. It connects a swipe-to-refresh layout, a toolbar and a vertical
 * RecyclerView to a presenter of type T. Adapter callbacks go to the listener hooks inherited from
 * FeedListenerFragment, while refresh, paging and like actions go to the presenter. The
 * presenter's state LiveData is observed twice, once by the adapter and once by the refresh
 * spinner, and both observers are tied to the view lifecycle. Subclasses supply the presenter and
 * may replace the adapter.
 */
package com.zenrivel.mobile.ui.feed.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.community.CommunityPostAdapter
import com.zenrivel.mobile.ui.community.NewsHeaderAdapter
import com.zenrivel.mobile.ui.social.PageableResponse
import com.zenrivel.mobile.ui.social.PostFeedViewModel
import com.zenrivel.xmobile.R

abstract class BaseFeedFragment<T : PostFeedViewModel> : FeedListenerFragment() {

    // views
    private val refreshableView by UIFragment.ViewHolder<SwipeRefreshLayout>(R.id.swipe_to_refresh)
    protected val toolbar by UIFragment.ViewHolder<Toolbar>(R.id.toolbar)
    private val feedView by UIFragment.ViewHolder<RecyclerView>(R.id.feed)

    // presenters
    protected open val adapter: CommunityPostAdapter by lazy { NewsHeaderAdapter() }
    /**
     * Nullable: when it is null, every presenter call is skipped and uiState is null, so no state
     * observers are attached.
     */
    protected abstract val presenter: T?
    private val uiState: LiveData<PageableResponse>?
        get() = presenter?.state

    // events
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh calls the overridable refresh(), so subclasses can change the reload
        // behaviour in one place.
        refreshableView?.setOnRefreshListener { refresh() }
        adapter.apply {
            setOnLoadNext { loadNextPage(it) }
            setOnTagLongClickListener { this@BaseFeedFragment.onCommentLongPress(it) }
            setOnPairSelectListener { p0, p1 -> onOpenCommunityGroup(p0, p1) }
            setOnPairLongSelectListener { p0, p1 -> onShowUser(p0, p1) }
            setOnLinkClickListener { this@BaseFeedFragment.onDeletePost(it) }
            setOnTextSelectListener { onShowPost(it) }
            setOnItemClickListener { onCreateNewPost(it) }
            setOnPinChangeListener { postId, liked -> this@BaseFeedFragment.onLikePost(postId, liked) }
            setOnActionTripleListener { postId, commentId, liked -> this@BaseFeedFragment.onLikeComment(postId, commentId, liked) }
            setOnRetry { refresh() }
            setOnListSelectListener { p0, p1 -> this@BaseFeedFragment.onShowImages(p0, p1) }
            setOnFollowChangeListener { p0, p1 -> this@BaseFeedFragment.onFollowGroup(p0, p1) }
            setOnLikeChangeListener { p0, p1 -> this@BaseFeedFragment.onFollowUser(p0, p1) }
            setOnDismissListener { onOpenSettings() }
            setOnItemLongClickListener { onEditPost(it) }
            setOnRefreshListener { onEditProfile() }
            // Inside apply, `this` is the adapter, so the adapter itself observes the state;
            // because viewLifecycleOwner is used, the observer is removed with the view and is not
            // duplicated when the view is recreated.
            uiState?.observe(viewLifecycleOwner, this)
        }
        uiState?.observe(viewLifecycleOwner) {
            // The spinner shows only while loading when posts or an error are already present,
            // e.g. hasPosts false, hasError false, isLoading true gives false.
            refreshableView?.isRefreshing = (it.hasPosts() || it.hasError()) && it.isLoading
        }
        refreshableView?.setColorSchemeColors(view.context.getColor(R.color.colorPrimary))
        feedView?.layoutManager =
            LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        feedView?.adapter = adapter
        toolbar?.setOnClickListener { scrollToTop() }

        // Keeps up to 25 scrolled-off item views cached before they are recycled.
        feedView?.setItemViewCacheSize(25)
    }

    protected open fun refresh() {
        presenter?.reload()
    }

    /**
     * The adapter's cursor is passed on unchanged, including null.
     */
    protected open fun loadNextPage(cursor: String?) {
        presenter?.load(cursor)
    }

    // actions
    fun resetFeed() {
        // Clears only the adapter's selection; the feed is neither reloaded nor scrolled.
        adapter.clearSelection()
    }

    fun scrollToTop() {
        // Jumps to the first item without animation; also triggered by tapping the toolbar.
        feedView?.scrollToPosition(0)
    }

    /**
     * Overridable hook; by default the presenter handles the like state.
     */
    protected open fun onLikePost(postId: String, liked: Boolean) {
        presenter?.likePost(postId, liked)
    }

    protected open fun onLikeComment(postId: String, commentId: String, liked: Boolean) {
        presenter?.likeComment(postId, commentId, liked)
    }
}
