package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

/**
 * Page source for the followers; a null provider gives a null page.
 */
class ProviderFeedSource(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {
    override fun fetchPage(parentUid: String?): JsonObject? {
        return dataProvider()?.getFollowers(parentUid)
    }
}
