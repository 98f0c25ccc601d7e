/*
 * Shows a community user's feed in an activity, reading the user id and name from the launching
 * intent. The view model loads that user's pages. When an emitted page's first post belongs to the
 * current user, a connections menu is added, and any notification tagged for that post is
 * dismissed. Follow and mute actions go to the view model, and a result for request code 7 reloads
 * the feed.
 */
package com.zenrivel.mobile.ui.social_network.user

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.extras.userId
import app.extras.userName
import app.data.provider.getNotificationTag
import app.data.provider.isCurrentUser
import com.zenrivel.mobile.ui.community.FeedListActivity
import com.zenrivel.mobile.ui.social.UserFeedViewModel
import com.zenrivel.mobile.ui.social_network.connections.showUserConnections
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SocialNetworkUserActivity : FeedListActivity<UserFeedViewModel>() {
    /**
     * Throws when the intent lacks a user id, so the activity must be started with one, as
     * showCommunityUser does.
     */
    private val userId: String by lazy { intent.userId ?: throw RuntimeException() }
    private val notificationManager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    override val adapter by lazy {
        CommunityUserAdapter()
    }

    override val presenter: UserFeedViewModel by viewModel { parametersOf(userId) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 7 trigger a reload; all other results are ignored.
        if (requestCode == 7) {
            presenter.reload()
        }
    }

    override fun onFollowUser(userId: String, state: Boolean) {
        presenter.setUserFlag(state)
    }

    override fun onMuteUser(userId: String, state: Boolean) {
        // Muting is inverted into notifications: a state of true turns notifications off, and
        // false turns them on.
        presenter.setNotifyState(!state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_user)
        toolbar?.title = intent.userName ?: getString(R.string.user)
        presenter.state.observe(this, Observer { page ->
            val post = page.posts?.firstOrNull() ?: return@Observer
            post.asJsonObject?.let { audioItem ->
                val isCommunityProfile = audioItem.isCurrentUser()
                if (isCommunityProfile) {
                    toolbar?.menu?.clear()
                    toolbar?.inflateMenu(R.menu.community_user)
                    toolbar?.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.connections -> {
                                showUserConnections()

                                return@setOnMenuItemClickListener true
                            }
                            else -> false
                        }
                    }
                }
                // The tag returned here feeds the let below, so a null tag or a non-object post
                // cancels nothing.
                audioItem.getNotificationTag()
            }?.let {
                // dismiss the notification shown for this item
                notificationManager.cancel(it, 0)
            }

        })
    }
}
