package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

/**
 * Loads a page of community notifications; null when there is no provider.
 */
class ProviderFeed(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {
    override fun fetchPage(parentUid: String?): JsonObject? {
        return dataProvider()?.getNotifications(parentUid)
    }
}
