/*
 * Connects a feed RecyclerView, swipe-to-refresh layout and toolbar to a subclass-supplied
 * presenter and CommunityPostAdapter. onPostCreate routes each adapter callback either to the
 * listener methods inherited from BaseFeedActivity or straight to the presenter. It then observes
 * presenter.state twice: once with the adapter as the observer and once to drive the refresh
 * spinner. Confirmed deletions come back through onDeleteItem, keyed by the tags the base class
 * gives its dialogs.
 */
package com.zenrivel.mobile.ui.community

import android.os.Bundle
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.social.PostFeedViewModel
import com.zenrivel.xmobile.R

abstract class FeedListActivity<T : PostFeedViewModel> : BaseFeedActivity() {

    /**
     * Views are looked up lazily on first use in onPostCreate, so the layout must already be set
     * by then.
     */
    private val swipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) }

    protected val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val feedView by lazy { findViewById<RecyclerView>(R.id.feed) }

    /**
     * Both presenter and adapter must be ready by onPostCreate, which runs after onCreate and
     * onStart.
     */
    abstract val presenter: T
    protected abstract val adapter: CommunityPostAdapter

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeRefreshLayout?.setOnRefreshListener {
            presenter.reload()
        }
        adapter.apply {
            // The adapter asks for the next page with an argument that is passed straight to
            // presenter.load.
            setOnLoadNext { presenter.load(it) }
            setOnTagLongClickListener { onCommentLongPress(it) }
            setOnPairLongSelectListener { id, type -> onShowUser(id, type) }
            setOnPairSelectListener { id, type -> onOpenCommunityGroup(id, type) }
            setOnActionTripleListener { postId, itemId, like -> onLikeComment(postId, itemId, like) }
            setOnPinChangeListener { id, follow -> onLikePost(id, follow) }
            setOnItemClickListener { onCreateNewPost(it) }
            setOnLinkClickListener { onDeletePost(it) }
            setOnLikeChangeListener { id, follow -> onFollowUser(id, follow) }
            setOnListSelectListener { images, pos -> onShowImages(images, pos) }
            setOnTextSelectListener { onShowPost(it) }
            setOnFollowChangeListener { id, follow ->
                onFollowGroup(id, follow)
            }
            setOnRefreshListener { onEditProfile() }
            setOnShareChangeListener { id, mute ->
                onMuteGroup(id, mute)
            }
            setOnMuteChangeListener { userId, mute ->
                onMuteUser(userId, mute)
            }
            setOnDismissListener { onOpenSettings() }
            setOnItemLongClickListener {
                onEditPost(it)
            }
            setOnRetry { presenter.reload() }
            // Registers the adapter itself as an observer of the feed state, scoped to this
            // activity's lifecycle.
            presenter.state.observe(this@FeedListActivity, this)
        }

        presenter.state.observe(this, Observer {
            // The spinner shows only for a load while posts or an error are already present; for
            // example, a first load with neither leaves it off, and it hides once isLoading turns
            // false.
            swipeRefreshLayout?.isRefreshing = (it.hasPosts() || it.hasError()) && it.isLoading
        })

        swipeRefreshLayout?.apply {
            setColorSchemeColors(getColor(R.color.colorPrimary))
        }
        toolbar?.apply {
            setNavigationOnClickListener {
                finish()
            }
        }
        feedView.apply {
            layoutManager =
                LinearLayoutManager(this@FeedListActivity, RecyclerView.VERTICAL, false)
            adapter = this@FeedListActivity.adapter
        }
    }

    /**
     * Replaces the base no-op so the highlighted comment is cleared whenever the comment action
     * mode ends, including through finish() in navigation callbacks.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        adapter.clearSelection()
    }

    /**
     * Unknown tags are ignored; a comment deletion closes the action mode first, while a post
     * deletion leaves it as is.
     */
    override fun onDeleteItem(tag: String, itemId: String) {
        when (tag) {
            "delete_post" -> presenter.deletePost(itemId)
            "delete_comment" -> {
                actionMode?.finish()
                actionMode = null
                presenter.deleteComment(itemId)
            }
        }
    }

    /**
     * Like changes on posts and comments go straight to the presenter.
     */
    private fun onLikePost(postId: String, like: Boolean) {
        presenter.likePost(postId, like)
    }

    private fun onLikeComment(postId: String, commentId: String, like: Boolean) {
        presenter.likeComment(postId, commentId, like)
    }
}
