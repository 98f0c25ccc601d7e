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

    private val swipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) }

    protected val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val feedView by lazy { findViewById<RecyclerView>(R.id.feed) }

    abstract fun getPresenter(): T
    protected abstract fun getAdapter(): CommunityPostAdapter

    /**
     * Wiring runs after onCreate, so the subclass has set its layout and the lazy view lookups can
     * resolve.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeRefreshLayout?.setOnRefreshListener {
            getPresenter().reload()
        }
        // Each adapter callback forwards to the matching activity handler; names on the adapter
        // side do not always match the action they trigger.
        getAdapter().apply {
            onLoadNextListener = { getPresenter().load(it) }
            onTagLongSelectListener = { onCommentLongPress(it) }
            onPairLongSelectListener = { id, type -> onShowUser(id, type) }
            onPairSelectListener = { id, type -> onOpenCommunityGroup(id, type) }
            onActionTripleListener = { postId, itemId, like -> onLikeComment(postId, itemId, like) }
            onPinChangeListener = { id, follow -> onLikePost(id, follow) }
            onItemClickListener = { onCreateNewPost(it) }
            onLinkClickListener = { onDeletePost(it) }
            onLikeChangeListener = { id, follow -> onFollowUser(id, follow) }
            onListSelectListener = { images, pos -> onShowImages(images, pos) }
            onTextSelectListener = { onShowPost(it) }
            onFollowChangeListener = { id, follow ->
                onFollowGroup(id, follow)
            }
            onRefreshListener = { onEditProfile() }
            onShareChangeListener = { id, mute ->
                onMuteGroup(id, mute)
            }
            onMuteChangeListener = { userId, mute ->
                onMuteUser(userId, mute)
            }
            onDismissListener = { onOpenSettings() }
            onItemLongClickListener = {
                onEditPost(it)
            }
            onRetryListener = { getPresenter().reload() }
            // Registers the adapter itself as an observer, so it needs to be an Observer of the
            // presenter's state type.
            getPresenter().state.observe(this@FeedListActivity, this)
        }

        getPresenter().state.observe(this, Observer {
            // The spinner shows only while reloading over existing content or an error; a first
            // load with nothing shown leaves it off.
            swipeRefreshLayout?.isRefreshing = (it.hasPosts || it.hasError) && it.isLoading
        })

        swipeRefreshLayout?.apply {
            setColorSchemeColors(getColor(R.color.colorPrimary))
        }
        toolbar?.apply {
            setNavigationOnClickListener {
                finish()
            }
        }
        // The adapter is attached last, after all its listeners are set.
        feedView.apply {
            layoutManager =
                LinearLayoutManager(this@FeedListActivity, RecyclerView.VERTICAL, false)
            adapter = getAdapter()
        }
    }

    /**
     * Ending the comment action mode also drops the highlighted selection in the list.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        getAdapter().clearSelection()
    }

    /**
     * The tag decides which kind of item was confirmed; unknown tags are ignored.
     */
    override fun onDeleteItem(tag: String, itemId: String) {
        when (tag) {
            "delete_post" -> getPresenter().removePost(itemId)
            "delete_comment" -> {
                // The action mode is closed before the comment is removed so no selection points
                // at a deleted row.
                actionMode?.finish()
                actionMode = null
                getPresenter().removeComment(itemId)
            }
        }
    }

    private fun onLikePost(postId: String, like: Boolean) {
        getPresenter().likePost(postId, like)
    }

    private fun onLikeComment(postId: String, commentId: String, like: Boolean) {
        getPresenter().likeComment(postId, commentId, like)
    }
}
