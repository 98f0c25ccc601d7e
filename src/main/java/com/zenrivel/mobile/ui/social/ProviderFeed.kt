package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

/**
 * Loads the activity page; null when there is no provider.
 */
class ProviderFeed(private val dataProvider: () -> PIDataProvider?) : ModuleViewModel() {
    override fun fetchPage(parentUid: String?): JsonObject? {
        return dataProvider()?.getActivity(parentUid)
    }
}
