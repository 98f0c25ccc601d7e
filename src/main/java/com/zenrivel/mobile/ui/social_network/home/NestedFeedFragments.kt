package com.zenrivel.mobile.ui.social_network.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.ui.social.DefaultFeedViewModel
import com.zenrivel.mobile.ui.social.NewFeedViewModel
import com.zenrivel.mobile.ui.social.PostFeedViewModel
import com.zenrivel.mobile.ui.social.UserFollowFragment
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The community home tabs' feeds: each shows the view model that CommunityHomeFragment, its
 * parent, created and reloads when the tab is first selected.
 */
abstract class NestedFeedFragment<T : PostFeedViewModel> : BaseFeedFragment<T>() {
    /**
     * All three tabs inflate the same layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_community_user, container, false)
}

/** The "following" tab. */
class NestedPostFeedFragment : NestedFeedFragment<UserFollowFragment>() {
    /**
     * Lazy, because requireParentFragment throws until this fragment is attached to its parent.
     */
    override val presenter by lazy { requireParentFragment().getViewModel<UserFollowFragment>() }
}

/** The "trending" tab. */
class NestedGroupFeedFragment : NestedFeedFragment<DefaultFeedViewModel>() {
    override val presenter by lazy { requireParentFragment().getViewModel<DefaultFeedViewModel>() }
}

/** The "new" tab. */
class NestedEventFeedFragment : NestedFeedFragment<NewFeedViewModel>() {
    override val presenter by lazy { requireParentFragment().getViewModel<NewFeedViewModel>() }
}
