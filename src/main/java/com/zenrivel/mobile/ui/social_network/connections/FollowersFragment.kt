package com.zenrivel.mobile.ui.social_network.connections

import com.zenrivel.mobile.ui.social.ConnectionsViewModel
import com.zenrivel.mobile.ui.social.PostsFeedViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel as viewModel

class FollowersFragment : BaseConnectionsFragment() {

    /**
     * Koin resolves PostsFeedViewModel, shared with the activity, and the fragment uses it only
     * through ConnectionsViewModel.
     */
    override val viewModel: ConnectionsViewModel by viewModel<PostsFeedViewModel>()

    /**
     * Each call returns a new adapter. The base class calls it once through its lazy property.
     */
    override fun createAdapter(): ConnectionsAdapter {
        return FollowersAdapter()
    }

}
