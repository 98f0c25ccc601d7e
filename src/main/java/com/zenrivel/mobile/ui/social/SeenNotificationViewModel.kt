/*
 * Tracks whether the current user has unseen notifications and mirrors that state into the
 * "community" and "community_bell" highlight flags. refresh fetches the user through the provider
 * and sets both flags from hasUnseen. clearCommunityBadges marks the held response as seen, turns
 * both flags off and requests the summary.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class SeenNotificationViewModel: PIViewModel() {

    private class NotificationRepository(private val dataProvider: () -> PIDataProvider?): ResponseLiveData<JsonObject>() {

        suspend fun refreshNotifications() {
            // If no provider is available, the provider calls are skipped and neither flag
            // changes.
            requestData {
                dataProvider()?.getCurrentUser()?.also { notifications ->
                    dataProvider()?.setHighlighted("community", AudioItemHelpers.hasUnseen(notifications))
                    dataProvider()?.setHighlighted("community_bell", AudioItemHelpers.hasUnseen(notifications))
                }
            }
        }

    }

    private val notifications = NotificationRepository { dataProvider }

    fun refresh() {
        launch {
            notifications.refreshNotifications()
        }
    }

    fun clearCommunityBadges() {
        // The held response is marked seen before the provider calls are launched.
        notifications.modify { it.apply { AudioItemHelpers.setUnseen(it, false) } }
        launchSafely {
            dataProvider.setHighlighted("community", false)
            dataProvider.setHighlighted("community_bell", false)
            dataProvider.getSummary()
        }
    }

}
