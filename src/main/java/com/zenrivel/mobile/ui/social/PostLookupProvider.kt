package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

class PostLookupProvider(
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * Fetches likes for the given post id; returns null when no data provider is available.
     */
    override fun createNode(nodeId: String?): JsonObject? {
        return dataProvider()?.getPostLikes(nodeId)
    }

    /**
     * This source has no header, so it always returns null.
     */
    override fun createHeader(): JsonObject? {
        return null
    }

}
