package com.zenrivel.mobile.ui.social_network.connections

import com.zenrivel.mobile.ui.social.ClientViewModel
import com.zenrivel.mobile.ui.social.ConnectionsViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel as viewModel

class FollowRequestsFragment : BaseConnectionsFragment() {

    /**
     * Koin resolves ClientViewModel, shared with the activity, and the fragment uses it only
     * through ConnectionsViewModel.
     */
    override val viewModel: ConnectionsViewModel by viewModel<ClientViewModel>()

    override fun createAdapter(): ConnectionsAdapter {
        return FollowRequestsAdapter()
    }

}
