/*
 * Shows a paged list of user connections with pull-to-refresh, while subclasses supply the list
 * adapter and the view model. The view model's follow state feeds both the adapter, which observes
 * it directly, and the refresh spinner. Adapter events go back to the view model or to the
 * inherited onShowPost and onShowUser hooks.
 */
package com.zenrivel.mobile.ui.social_network.connections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.feed.fragment.FeedListenerFragment
import com.zenrivel.mobile.ui.social.ConnectionsViewModel
import com.zenrivel.xmobile.R

abstract class BaseConnectionsFragment : FeedListenerFragment() {

    abstract fun createAdapter(): ConnectionsAdapter

    /**
     * Built on first access in onViewCreated, so the adapter and its listeners are set up once per
     * fragment instance and kept when the view is recreated.
     */
    private val adapter by lazy {
        createAdapter().apply {
            // The adapter itself is the observer, tied to the fragment's lifecycle rather than the
            // view's, so it is registered only once.
            viewModel.getFollowState().observe(this@BaseConnectionsFragment, this)
            setOnLoadNext {
                viewModel.load(it)
            }
            setOnTextSelectListener {
                onShowPost(it)
            }
            setOnPairLongSelectListener { id, name ->
                onShowUser(id, name)
            }
            setOnLikeChangeListener { id, follow ->
                onFollowUser(id, follow)
            }
            setOnAcceptListener {
                viewModel.removeFollower(it)
            }
        }
    }
    protected abstract val viewModel: ConnectionsViewModel

    /**
     * A true flag calls followUser and a false flag calls unfollowUser.
     */
    override fun onFollowUser(
        userId: String,
        follow: Boolean,
    ) {
        if (follow) {
            viewModel.followUser(userId)
        } else {
            viewModel.unfollowUser(userId)
        }
    }

    private val refreshableView by UIFragment.ViewHolder<SwipeRefreshLayout>(R.id.swipe_to_refresh)

    private val connectionsView by UIFragment.ViewHolder<RecyclerView>(R.id.connections)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        connectionsView?.layoutManager = LinearLayoutManager(
            view.context,
            RecyclerView.VERTICAL,
            false,
        )
        connectionsView?.adapter = adapter

        refreshableView?.setColorSchemeColors(view.context.getColor(R.color.colorPrimary))
        viewModel.getFollowState().observe(viewLifecycleOwner) {
            // The spinner shows only while loading once posts or an error already exist, so a
            // first load with neither leaves it hidden.
            refreshableView?.isRefreshing = (it.hasPosts() || it.hasError()) && it.isLoading
        }
        refreshableView?.setOnRefreshListener { viewModel.reload() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_community_connections, container, false)
    }
}
