/*
 * Serves a post feed from a lazily created PostLookupProvider and reloads it on user follow or
 * unfollow, after the base handling runs.
 */
package com.zenrivel.mobile.ui.social

import android.os.Bundle
import app.extras.communityAction

class UserFollowFragment : PostFeedViewModel() {

    private val viewModel by lazy { PostLookupProvider(::dataProvider) }

    override fun handleCommunityAction(bundle: Bundle?) {
        super.handleCommunityAction(bundle)
        when (bundle?.communityAction) {
            "community_action_follow_user", "community_action_unfollow_user" -> reload()
        }
    }

    override val dataSource: PIPageableResponseLiveData get() {
        return viewModel
    }
}
