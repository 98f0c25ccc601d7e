/*
 * Builds a user's profile header and their post pages from the provider. The header is the fetched
 * user object. When the requested user is the cached profile, it is marked current and gets the
 * cached name, avatar and title.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import app.data.provider.getAvatarUrl
import app.data.provider.getName
import app.data.provider.getProfile
import app.data.provider.setCurrentUser as setActive
import app.data.provider.setAvatarUrl
import app.data.provider.setName
import app.data.provider.getTitle
import app.data.provider.getUserId
import app.data.provider.setTitle

class UserDataRepository(
    private val userId: String,
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {
    override fun createHeader(): JsonObject? {
        val activity = dataProvider()?.getUser(userId)
        if (activity != null) {
            val me = dataProvider()?.getCachedProfile()
            // On the current user's own profile, fill in their local details
            if (me.getUserId() == userId) {
                activity.setActive(true)
                activity.setName(me.getName())
                activity.setAvatarUrl(me.getProfile().getAvatarUrl())
                activity.setTitle(me.getProfile().getTitle())
            }
        }
        // This is null when there is no provider or the user lookup returns nothing.
        return activity
    }

    /**
     * Pages are fetched by a date key, and a missing provider yields null.
     */
    override fun createNode(date: String?) = dataProvider()?.getUserPosts(userId, date)
}
