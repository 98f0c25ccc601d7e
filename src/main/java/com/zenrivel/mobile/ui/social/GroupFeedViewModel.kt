/*
 * Drives one group's post feed along with its membership and notification toggles. The data source
 * is built lazily, and the init block forces it into existence by asking for a page as soon as the
 * view model is created. Each toggle first updates the post through modifyPost, then hands the
 * provider call to execute. The first block given to execute settles the flags, and the second
 * restores the earlier ones.
 */
package com.zenrivel.mobile.ui.social

import app.data.provider.setMember as setFollowed
import app.data.provider.setLoading
import app.data.provider.setNotificationsEnabled
import app.data.provider.setPending
import kotlinx.coroutines.launch

class GroupFeedViewModel(private val groupId: String) : PostFeedViewModel() {
    private val viewModel by lazy { GroupPostProvider(groupId, ::dataProvider) }
    override val dataSource get() = viewModel

    init {
        launch {
            dataSource.loadNextPage(null)
        }
    }

    fun setMembership(member: Boolean) {
        // Joining marks the post pending, while leaving marks it loading.
        modifyPost {
            if (member) {
                it.setPending(true)
            } else {
                it.setLoading(true)
            }
        }
        execute({
            modifyPost {
                if (member) {
                    it.setFollowed(true)
                    it.setPending(false)
                    it.setLoading(false)
                } else {
                    it.setFollowed(false)
                    it.setPending(false)
                    it.setLoading(false)
                    // Leaving a group also switches notifications back on.
                    it.setNotificationsEnabled(true)
                }
            }
        }, {
            modifyPost {
                if (member) {
                    it.setFollowed(false)
                    it.setPending(false)
                    it.setLoading(false)
                } else {
                    it.setFollowed(true)
                    it.setPending(false)
                    it.setLoading(false)
                }
            }
        }) { if (member) dataProvider.followGroup(groupId) else dataProvider.unfollowGroup(groupId) }
    }

    fun setNotifyEnabled(notify: Boolean) {
        modifyPost { it.setNotificationsEnabled(notify) }
        // The flag is already set, so the first block does nothing and the second flips it back.
        execute({}, {
            modifyPost { it.setNotificationsEnabled(!notify) }
        }) { dataProvider.setGroupNotifications(groupId, notify) }
    }
}
