package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

/**
 * Loads a page of the followed users; null when there is no provider.
 */
class ProviderGroupFeed(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {
    override fun fetchPage(parentUid: String?): JsonObject? {
        return dataProvider()?.getFollowing(parentUid)
    }
}
