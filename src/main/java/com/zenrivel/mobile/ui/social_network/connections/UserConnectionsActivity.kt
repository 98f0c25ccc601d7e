/*
 * Shows a user's connection lists as tabs and swaps one fragment per tab into a shared container.
 * Each profileData emission rebuilds the tabs: followers and following always, plus requests only
 * when the profile belongs to the current user. Selecting a tab replaces the container with that
 * tab's fragment, tagged with the tab name, and reloads the matching view model.
 */
package com.zenrivel.mobile.ui.social_network.connections

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.zenrivel.mobile.ui.community.BaseFeedActivity
import com.zenrivel.mobile.ui.social.ClientViewModel
import com.zenrivel.mobile.ui.social.FeedViewModel
import com.zenrivel.mobile.ui.social.PIUserViewModel
import com.zenrivel.mobile.ui.social.PostsFeedViewModel
import com.zenrivel.xmobile.R
import app.data.provider.getUser as getUserOf
import app.data.provider.isCurrentUser as isOwnProfile
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserConnectionsActivity : BaseFeedActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Each list has its own view model, reloaded when its fragment is created.
     * connectionsViewModel supplies the profile that decides which tabs exist.
     */
    private val followingViewModel by viewModel<FeedViewModel>()
    private val pendingViewModel by viewModel<ClientViewModel>()
    private val followersViewModel by viewModel<PostsFeedViewModel>()
    private val connectionsViewModel by viewModel<PIUserViewModel>()

    /**
     * Lazy so findViewById runs only after setContentView in onCreate has inflated the layout.
     */
    private val toolbar: Toolbar? by lazy { findViewById(R.id.toolbar) }
    private val tabLayout: TabLayout? by lazy { findViewById(R.id.tabs) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_connections)
        toolbar?.setNavigationOnClickListener {
            finish()
        }

        connectionsViewModel.profileData.observe(
            this,
            { user ->
                tabLayout?.let { tabs ->
                    tabs.removeAllTabs()
                    // The listener is attached before the tabs are added, because adding the first
                    // tab to an empty TabLayout selects it. That selection is what loads the
                    // followers fragment.
                    tabs.addOnTabSelectedListener(this)

                    tabs.addTab(tabs.newTab().apply {
                        setText(R.string.community_connection_followers)
                        tag = TAB_FOLLOWERS
                    })

                    tabs.addTab(tabs.newTab().apply {
                        setText(R.string.community_connection_following)
                        tag = TAB_FOLLOWING
                    })

                    if (user.getUserOf().isOwnProfile()) {
                        tabs.addTab(tabs.newTab().apply {
                            setText(R.string.community_connection_requests)
                            tag = TAB_PENDING
                        })
                    }
                }
            }
        )
    }
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val tag = tab?.tag?.toString() ?: return
        // Skips the work when the fragment for this tag is already shown. Because replace removes
        // the previous fragment, returning to a tab builds a fresh fragment and reloads its data.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.beginTransaction().apply {
                // Each branch pairs a fragment with its view model: followers with
                // followersViewModel, following with followingViewModel, and requests with
                // pendingViewModel.
                when (tag) {
                    TAB_FOLLOWERS -> {
                        replace(R.id.connection_container, FollowersFragment(), tag)
                        followersViewModel.reload()
                        commit()
                    }
                    TAB_FOLLOWING -> {
                        replace(R.id.connection_container, FollowingFragment(), tag)
                        followingViewModel.reload()
                        commit()
                    }
                    TAB_PENDING -> {
                        replace(R.id.connection_container, FollowRequestsFragment(), tag)
                        pendingViewModel.reload()
                        commit()
                    }
                    else -> throw RuntimeException()
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Do nothing by default
    }

    /**
     * Reselecting keeps the current fragment and does not reload it.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Do nothing by default
    }

    override fun onDeleteItem(tag: String, itemId: String) {
    }

    /**
     * These strings are both tab tags and fragment tags in onTabSelected, so they must stay
     * distinct.
     */
    private companion object {
        const val TAB_FOLLOWERS = "followers"
        const val TAB_FOLLOWING = "following"
        const val TAB_PENDING = "pending"
    }

}
