package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import com.zenrivel.dataprovider.avatarUrl
import com.zenrivel.dataprovider.name
import com.zenrivel.dataprovider.profile
import com.zenrivel.dataprovider.setActive
import com.zenrivel.dataprovider.setAvatarUrl
import com.zenrivel.dataprovider.setName
import com.zenrivel.dataprovider.title
import com.zenrivel.dataprovider.userId

class UserDataRepository(
    private val userId: String,
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {
    /**
     * Returns null when there is no provider or no activity for the user.
     */
    override fun createHeader(): JsonObject? {
        val activity = dataProvider()?.getUser(userId)
        if (activity != null) {
            val me = dataProvider()?.getCachedProfile()
            // On the current user's own profile, fill in their local details
            if (me.userId == userId) {
                activity.setActive(true)
                activity.setName(me.name)
                activity.setAvatarUrl(me.profile.avatarUrl)
                activity.title = me.profile.title
            }
        }
        return activity
    }

    /**
     * The date picks the day and is passed through unchanged, including null.
     */
    override fun createNode(date: String?) = dataProvider()?.getUserPosts(userId, date)
}
