/*
 * Shows community notifications in a pull-to-refresh list with a toolbar that closes the host
 * activity. NotificationViewModel's state stream is observed twice. The lazily built adapter
 * renders it and requests further pages through load. onViewCreated uses it to drive the refresh
 * spinner and, once posts exist, asks SeenNotificationViewModel to clear community badges. Taps on
 * text and long presses on a post/user pair go to the inherited show handlers.
 */
package com.zenrivel.mobile.ui.social_network.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.feed.fragment.FeedListenerFragment
import com.zenrivel.mobile.ui.social.NotificationViewModel
import com.zenrivel.mobile.ui.social.SeenNotificationViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NotificationCommunityFragment : FeedListenerFragment() {

    private val refreshableView by UIFragment.ViewHolder<SwipeRefreshLayout>(R.id.swipe_to_refresh)
    private val feedView by UIFragment.ViewHolder<RecyclerView>(R.id.feed)
    private val toolbar by UIFragment.ViewHolder<Toolbar>(R.id.toolbar)

    private val notificationsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<NotificationViewModel>()
    }

    private val listViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<SeenNotificationViewModel>()
    }

    private val notificationsAdapter by lazy {
        NotificationsAdapter().also {
            // Observed with the fragment itself as owner rather than viewLifecycleOwner, so the
            // adapter keeps receiving state for the fragment's whole lifetime. The adapter is
            // created on first access in onViewCreated.
            notificationsViewModel.observeState().observe(this, it)
            it.setOnLoadNext { pageNumber -> notificationsViewModel.load(pageNumber) }
            it.setOnTextSelectListener { post -> onShowPost(post) }
            it.setOnPairLongSelectListener { post, user -> onShowUser(post, user) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        feedView?.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)

        feedView?.adapter = notificationsAdapter
        refreshableView?.setColorSchemeColors(view.context.getColor(R.color.colorPrimary))
        notificationsViewModel.observeState().observe(viewLifecycleOwner) {
            // The spinner shows only while loading with posts or an error already present. For
            // example, loading with no posts and no error keeps it hidden.
            refreshableView?.isRefreshing = (it.hasPosts() || it.hasError()) && it.isLoading
            if (it.hasPosts()) {
                // Runs on every emission that has posts, so badges are cleared repeatedly, not
                // just once.
                listViewModel.clearCommunityBadges()
            }
        }
        refreshableView?.setOnRefreshListener { notificationsViewModel.reload() }
        toolbar?.setNavigationOnClickListener {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_community_notifications,
            container,
            false
        )
    }
}
