/*
 * Shows one group's feed, with the group id taken from the launching intent. Koin builds the view
 * model with that id as its parameter. Follow and mute callbacks from the feed go to that view
 * model. On creation the activity cancels any notification tagged with this group's id.
 */
package com.zenrivel.mobile.ui.social_network.group

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle

import app.extras.groupId
import app.extras.groupName

import com.zenrivel.mobile.ui.community.FeedListActivity
import com.zenrivel.mobile.ui.social.GroupFeedViewModel
import com.zenrivel.xmobile.R

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SocialNetworkGroupActivity : FeedListActivity<GroupFeedViewModel>() {

    override fun onFollowGroup(groupId: String, follow: Boolean) { presenter.setMembership(follow) }

    /**
     * The mute flag is handed to setNotifyEnabled inverted; the group id argument is ignored in
     * favour of the presenter's own group.
     */
    override fun onMuteGroup(groupId: String, mute: Boolean) { presenter.setNotifyEnabled(!mute) }

    override val adapter: GroupProfileAdapter by lazy { GroupProfileAdapter() }
    override val presenter: GroupFeedViewModel by viewModel { parametersOf(groupId) }
    /**
     * Lazy, so the missing-extra exception is thrown on first use, which is when the presenter is
     * built or the notification is cancelled in onCreate.
     */
    private val groupId: String by lazy { intent.groupId ?: throw RuntimeException("no group id provided") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_group)
        // Falls back to the generic group label when the intent carries no name.
        toolbar?.title = intent?.groupName ?: getString(R.string.group)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only the notification posted with this group id as its tag and 0 as its id.
        notificationManager.cancel(groupId, 0)
    }
}
