/*
 * Runs the community home screen: a fixed groups fragment, a tab strip that picks among nested
 * feed fragments, and a toolbar menu. The groups loader drives the loading and error views, and it
 * builds the tabs when its first result arrives. Selecting a tab reloads that feed's view model
 * and swaps the matching fragment into the feed container. A separate highlights map decides which
 * toolbar menu is inflated.
 */
package com.zenrivel.mobile.ui.social_network.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.feed.fragment.FeedListenerFragment
import com.zenrivel.mobile.ui.social.DefaultFeedViewModel
import com.zenrivel.mobile.ui.social.NewFeedViewModel
import com.zenrivel.mobile.ui.social.FollowingGroupsViewModel
import com.zenrivel.mobile.ui.social.UserFollowFragment
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.community.showCommunityExplore
import com.zenrivel.mobile.uix.community.showCommunityNotifications
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.dataprovider.AudioItemHelpers

class CommunityHomeFragment : FeedListenerFragment(), TabLayout.OnTabSelectedListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_community_home, container, false)
    }

    private val tabsViewHolder = UIFragment.ViewHolder<TabLayout>(R.id.tabs)
    private val loadingViewHolder = UIFragment.ViewHolder<View>(R.id.loading_view)
    private val errorViewHolder = UIFragment.ViewHolder<PIErrorView>(R.id.error_view)
    private val toolbarViewHolder = UIFragment.ViewHolder<Toolbar>(R.id.toolbar)

    private val tabsView by tabsViewHolder
    private val loadingView by loadingViewHolder
    private val errorView by errorViewHolder
    private val toolbar by toolbarViewHolder

    private val followingViewModel by viewModel<UserFollowFragment>()
    private val trendingViewModel by viewModel<DefaultFeedViewModel>()
    private val newFeedViewModel by viewModel<NewFeedViewModel>()
    private val homeViewModel by viewModel<FollowingGroupsViewModel>()

    private val communityViewModel: HighlightedItemsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tag is checked first because the child fragment manager restores its fragments after
        // recreation, and adding another would stack a second groups fragment.
        val mgr = childFragmentManager
        var groupsFrag = mgr.findFragmentByTag("groups_tag")
        if (groupsFrag == null) {
            val t = mgr.beginTransaction()
            groupsFrag = CommunityFeedFragment()
            t.replace(R.id.following_groups_container, groupsFrag, "groups_tag")
            t.commit()
        }

        // This runs on every loader update, so each branch below must tolerate being repeated.
        homeViewModel.groupsLoader.observe(viewLifecycleOwner) {
            // The spinner shows only while nothing has loaded yet, so a reload over existing data
            // keeps the content visible.
            loadingView?.visibility =
                if (it.isLoading && it.result == null) View.VISIBLE else View.GONE
            // The error view needs an error, no result and no load in flight, so a failed refresh
            // over existing data stays hidden.
            errorView?.visibility =
                if (it.error != null && it.result == null && !it.isLoading) View.VISIBLE else View.GONE
            if (it.error != null) {
                errorView?.setError(it.error)
                errorView?.setOnRetry {
                    homeViewModel.refreshGroups()
                }
            }
            if (it.result != null) {
                // An empty tab strip marks the first result for this view. Later updates skip this
                // block, so tabs and the listener are not duplicated.
                if ((tabsView?.tabCount ?: 0) == 0) {
                    // The listener is attached before any tab is added because TabLayout selects
                    // the first added tab and notifies listeners, which loads the following feed
                    // straight away.
                    tabsView?.addOnTabSelectedListener(this)
                    tabsView?.let { tabs ->
                        var tab: TabLayout.Tab = tabs.newTab()
                        tab.setText(R.string.following_feed)
                        // Tab tags double as fragment tags in onTabSelected, so they must match
                        // its when branches.
                        tab.tag = "following_tag"
                        tabs.addTab(tab)

                        tab = tabs.newTab()
                        tab.setText(R.string.trending_feed)
                        tab.tag = "trending_tag"
                        tabs.addTab(tab)

                        // The "new" tab is only offered when the loaded data enables it
                        if (AudioItemHelpers.hasNewFeed(AudioItemHelpers.getFeatures(AudioItemHelpers.getData(it.result)))) {
                            tab = tabs.newTab()
                            tab.setText(R.string.new_feed)
                            tab.tag = "new_tag"
                            tabs.addTab(tab)
                        }
                    }
                }
            }
        }

        communityViewModel.highlightsData.observe(viewLifecycleOwner) {
            // Clearing first stops each re-inflation from appending a second copy of the menu
            // items.
            toolbar?.menu?.let {
                it.clear()
            }

            // A null map, or a missing or non-true "community_bell" entry, falls back to the plain
            // menu.
            val resId =
                if (it?.get("community_bell") == true) R.menu.community_home_highlighted else R.menu.community_home
            toolbar?.inflateMenu(resId)

            toolbar?.setOnMenuItemClickListener {
                var res = true
                when (it.itemId) {
                    R.id.notifications -> {
                        context?.showCommunityNotifications()
                    }
                    R.id.search -> {
                        context?.showCommunityExplore()
                    }
                    else -> res = false
                }
                // Returning false for unknown items reports them as unhandled.
                res
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val feedKey = tab?.tag?.toString() ?: return
        // An existing fragment with this tag means the feed is already showing, for example after
        // recreation, so nothing is rebuilt.
        if (childFragmentManager.findFragmentByTag(feedKey) != null) {
            return
        }
        val t1 = childFragmentManager.beginTransaction()
        val fragment : Fragment = when(feedKey) {
            "trending_tag"-> {
                trendingViewModel.reload()
                NestedGroupFeedFragment()
            }
            "following_tag"-> {
                followingViewModel.reload()
                NestedPostFeedFragment()
            }
            "new_tag"-> {
                newFeedViewModel.reload()
                NestedEventFeedFragment()
            }
            else-> {
                // Only the three tags set in onViewCreated are expected here, and any other tag
                // throws.
                throw RuntimeException()
            }
        }
        // Replace removes the previous feed fragment, so returning to a tab creates and reloads it
        // anew.
        t1.replace(R.id.feed_container, fragment, feedKey)
        t1.commit()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Resets whichever nested feed currently sits in the feed container. An empty container or
     * another fragment type does nothing.
     */
    fun refreshFeed() {
        val imgFeedFragment = childFragmentManager.findFragmentById(R.id.feed_container)
        imgFeedFragment?.let {
            when (it) {
                is NestedPostFeedFragment -> {
                    (it as NestedPostFeedFragment).resetFeed()
                }
                is NestedGroupFeedFragment -> {
                    (it as NestedGroupFeedFragment).resetFeed()
                }
                is NestedEventFeedFragment -> {
                    (it as NestedEventFeedFragment).resetFeed()
                }
            }
        }
    }
}
