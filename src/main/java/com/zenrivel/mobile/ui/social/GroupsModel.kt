package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

/**
 * The pages of the community groups; null when there is no provider.
 */
class GroupsModel(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {
    /**
     * Null when the provider lambda yields null, so no page is fetched.
     */
    override fun fetchPage(nextPageKey: String?): JsonObject? {
        return dataProvider()?.getGroups(nextPageKey)
    }
}
