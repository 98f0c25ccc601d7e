package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

/**
 * Loads a group by its id; null when there is no provider.
 */
class ProviderGroupFeed(private val dataProvider: () -> PIDataProvider?) : ModuleViewModel() {
    override fun fetchPage(parentUid: String?): JsonObject? {
        return dataProvider()?.getGroupById(parentUid)
    }
}
