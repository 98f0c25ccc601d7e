/*
 * Keeps a pageable list of user JSON objects in step with follow, unfollow and remove-follower
 * actions. Each action edits the matching user object in place through the list model's modify.
 * With remote set, the user first gets a temporary setFollowed or setFollower mark. The
 * dataProvider call then goes to execute together with two follow-up list edits. Community intents
 * replay follow and unfollow locally with no request, and subclasses choose the list model.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.data.provider.getUserId
import app.data.provider.isFollowing as isFollowingBack
import app.data.provider.setConnected
import app.data.provider.setFollowRequested
import app.data.provider.setPending as setFollowed
import app.data.provider.setLoading as setFollower
import app.data.provider.setFollowing as setFollowingBack
import app.extras.communityAction
import app.extras.userId
import app.extras.removeFirstObject as removeFirstMatching
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

abstract class ConnectionsViewModel : LoadableViewModel() {

    /**
     * Every list read and edit in this class goes through the model returned here.
     */
    protected abstract fun getListModel(): PIPageableResponseLiveData

    open fun getFollowState(): LiveData<PageableResponse> {
        return getListModel()
    }

    /**
     * Runs in a coroutine and asks the list model for its next page, passing the callback through.
     */
    override fun load(callback: String?) {
        launch {
            getListModel().loadNextPage(callback)
        }
    }

    // without remote, only the local list is updated and no request is sent
    fun followUser(userId: String, remote: Boolean = true) {
        // The list is edited before any request. With remote, the user only gets the setFollowed
        // mark. Otherwise the final state is set at once: if isFollowingBack is true the user gets
        // setFollowingBack(true), and any other user gets setFollowRequested(true).
        updateFollowerState(userId) {
            if (remote) {
                it.setFollowed(true)
            } else if (it.isFollowingBack()) {
                it.setFollowingBack(true)
            } else {
                it.setFollowRequested(true)
            }
        }
        if (remote) {
            // Both blocks handed over with the request clear the setFollowed mark. The first also
            // applies the same final state that the local branch would.
            execute(
                {
                    updateFollowerState(userId) {
                        it.setFollowed(false)
                        if (it.isFollowingBack()) {
                            it.setFollowingBack(true)
                        } else {
                            it.setFollowRequested(true)
                        }
                    }
                },
                {
                    updateFollowerState(userId) {
                        it.setFollowed(false)
                    }
                },
                { dataProvider.followUser(userId) }
            )
        }
    }

    fun removeFollower(userId: String) {
        // Nothing changes before the request. One block drops the user from the list entirely, and
        // the other only sets setConnected(false).
        execute(
            {
                dropUserFromList(userId)
            },
            {
                updateFollowerState(userId) {
                    it.setConnected(false)
                }
            },
            { dataProvider.removeFollower(userId) }
        )
    }

    // without remote, only the local list is updated and no request is sent
    fun unfollowUser(userId: String, remote: Boolean = true) {
        // This mirrors followUser. The local branch clears setFollowingBack, but only when it is
        // set, and always clears setFollowRequested.
        updateFollowerState(userId) {
            if (remote) {
                it.setFollower(true)
            } else {
                if (it.isFollowingBack()) {
                    it.setFollowingBack(false)
                }
                it.setFollowRequested(false)
            }
        }
        if (remote) {
            execute(
                {
                    updateFollowerState(userId) {
                        it.setFollower(false)
                        if (it.isFollowingBack()) {
                            it.setFollowingBack(false)
                        }
                        it.setFollowRequested(false)
                    }
                },
                {
                    updateFollowerState(userId) {
                        it.setFollower(false)
                    }
                },
                { dataProvider.unfollowUser(userId) }
            )
        }
    }

    private fun updateFollowerState(userId: String, function: (JsonObject) -> Unit) {
        updateFollowerList {
            // Only the first element with a matching id is edited. If none matches, the function
            // is not called and the array goes back unchanged.
            val find = it.find { it.asJsonObject.getUserId() == userId }
            find?.asJsonObject?.let { user ->
                function(user)
            }
            // The same array, edited in place, is handed back to modify.
            it
        }
    }

    private fun dropUserFromList(userId: String) {
        updateFollowerList {
            it.removeFirstMatching { it.getUserId() == userId }
            it
        }
    }

    private fun updateFollowerList(listManipulator: (JsonArray) -> JsonArray) {
        getListModel().modify(listManipulator)
    }

    protected open fun handleBundleAction(bundle: Bundle?) {
        // A null bundle, any other action or a missing userId does nothing. Matched actions pass
        // remote as false, so no request is sent.
        when (bundle?.communityAction) {
            "community_action_follow_user" -> bundle?.userId?.let { followUser(it, false) }
            "community_action_unfollow_user" -> bundle?.userId?.let { unfollowUser(it, false) }
        }
    }

    override fun onDataChange(intent: Intent?) {
        // Community intents are handled only here and never reach super.
        if (intent?.getStringExtra("data_type_extra") == "community_data_type") {
            handleBundleAction(intent?.getBundleExtra("data_bundle_extra"))
        } else {
            super.onDataChange(intent)
        }
    }

}
