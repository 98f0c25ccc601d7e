/*
 * Extends the feed fragment so that each refresh of its post feed also reloads the followed
 * groups, through a FollowingGroupsViewModel that Koin supplies.
 */
package com.zenrivel.mobile.ui.social_network.home

import com.zenrivel.mobile.ui.feed.fragment.BaseFeedFragment as FeedFragment
import com.zenrivel.mobile.ui.social.FollowingGroupsViewModel
import com.zenrivel.mobile.ui.social.PostFeedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseFeedFragment<T : PostFeedViewModel> : FeedFragment<T>() {
    private val viewModel: FollowingGroupsViewModel by viewModel()

    override fun refresh() {
        super.refresh()
        viewModel.refreshGroups()
    }
}
