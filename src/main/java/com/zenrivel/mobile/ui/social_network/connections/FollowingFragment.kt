package com.zenrivel.mobile.ui.social_network.connections

import com.zenrivel.mobile.ui.social.ConnectionsViewModel
import com.zenrivel.mobile.ui.social.FeedViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel as viewModel

class FollowingFragment : BaseConnectionsFragment() {

    /**
     * Koin resolves FeedViewModel, shared with the activity, and the fragment uses it only through
     * ConnectionsViewModel.
     */
    override val viewModel: ConnectionsViewModel by viewModel<FeedViewModel>()

    override fun createAdapter(): ConnectionsAdapter {
        return FollowingAdapter()
    }

}
