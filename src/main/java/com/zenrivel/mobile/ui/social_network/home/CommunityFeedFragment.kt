package com.zenrivel.mobile.ui.social_network.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getItems
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.feed.fragment.FeedListenerFragment
import com.zenrivel.mobile.ui.social.FollowingGroupsViewModel
import com.zenrivel.mobile.ui.social.PageableResponse
import com.zenrivel.mobile.ui.social_network.group.GroupListAdapter
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The strip of groups the user follows, above the community home's feeds: the groups that
 * CommunityHomeFragment, its parent, loads in its FollowingGroupsViewModel. A tap opens the group.
 */
class CommunityFeedFragment : FeedListenerFragment() {

    private val groupsView: RecyclerView? by UIFragment.ViewHolder(R.id.groups)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_community_following_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = GroupListAdapter()
        adapter.setOnPairSelectListener(this::onOpenCommunityGroup)
        groupsView?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        groupsView?.adapter = adapter
        // Scoped to the parent fragment, so this strip shows the parent's loaded groups. Observing
        // with viewLifecycleOwner stops updates once the view is destroyed.
        requireParentFragment().getViewModel<FollowingGroupsViewModel>().groupsLoader.observe(viewLifecycleOwner) {
            // Only a non-null result updates the strip, so the groups already shown stay until a
            // new result arrives.
            it.result?.let { groups -> adapter.onChanged(PageableResponse(posts = groups.getItems())) }
        }
    }
}
