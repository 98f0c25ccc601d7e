/*
 * Drives one user's feed and the follow and notification toggles on its post. Each toggle first
 * marks the post through modifyPost, then runs the provider call in execute, and settles or
 * restores the flags in the callbacks. The imports rename the provider's follow helpers.
 */
package com.zenrivel.mobile.ui.social

import app.data.provider.hasFollowState as isCompleted
import app.data.provider.isFollowing as isLiked
import app.data.provider.isPrivate as isLocked
import app.data.provider.setFollowRequested as setCompleted
import app.data.provider.setFollowing as setLiked
import app.data.provider.setPending
import app.data.provider.setLoading as setSynced
import app.data.provider.setNotificationsEnabled as setVisible
import kotlinx.coroutines.launch

class UserFeedViewModel(private val userId: String) : PostFeedViewModel() {
    override val dataSource: PIPageableResponseLiveData by lazy {
        UserDataRepository(userId, ::dataProvider)
    }

    init {
        launch {
            dataSource.loadNextPage(null)
        }
    }

    fun setUserFlag(flag: Boolean) {
        // These are snapshots taken before anything changes, and only onError reads them.
        var wasLiked = false
        var wasCompleted = false
        modifyPost { value ->
            wasLiked = value.isLiked()
            wasCompleted = value.isCompleted()
            // Following sets the pending flag, and unfollowing sets the one imported as setSynced;
            // both callbacks clear the two flags.
            if (flag) {
                value.setPending(true)
            } else {
                value.setSynced(true)
            }
        }
        execute(
            onSuccess = {
                modifyPost { value ->
                    when {
                        // With isCompleted true, isLiked moves toward flag. For example, liked
                        // plus unfollow clears isLiked, and not liked plus unfollow clears
                        // isCompleted and sets visible. Liked plus follow changes nothing.
                        value.isCompleted() -> when {
                            value.isLiked() && !flag -> value.setLiked(false)
                            !value.isLiked() && flag -> value.setLiked(true)
                            !value.isLiked() && !flag -> {
                                value.setCompleted(false)
                                value.setVisible(true)
                            }
                        }
                        else -> {
                            // Without isCompleted, isCompleted simply takes flag, and an unfollow
                            // also sets visible to true.
                            value.setCompleted(flag)
                            if (!flag) {
                                value.setVisible(true)
                            }
                        }
                    }
                    value.setPending(false)
                    value.setSynced(false)

                    // A completed, unliked and unlocked post triggers a feed reload.
                    if (value.isCompleted() && !value.isLiked() && !value.isLocked()) {
                        reload()
                    }
                }
            },
            onError = {
                modifyPost { value ->
                    when {
                        // On failure the flags are set back to the values saved before the
                        // call.
                        value.isCompleted() -> {
                            value.setLiked(wasLiked)
                        }
                        else -> {
                            value.setCompleted(wasCompleted)
                        }
                    }
                    value.setPending(false)
                    value.setSynced(false)
                }
            }) {
            if (flag) {
                dataProvider.followUser(userId)
            } else {
                dataProvider.unfollowUser(userId)
            }
        }
    }

    fun setNotifyState(flag: Boolean) {
        // The switch shows at once; on error it is set to the opposite of flag, and success
        // changes nothing more.
        modifyPost { value -> value.setVisible(flag) }
        execute(
            onSuccess = {
            },
            onError = {
                modifyPost { value -> value.setVisible(!flag) }
            }) {
            dataProvider.setUserNotifications(userId, flag)
        }
    }
}
