package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

class PostLookupProvider(
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * Fetches a page of the followed users' posts; returns null when no data provider is available.
     */
    override fun createNode(nodeId: String?): JsonObject? {
        return dataProvider()?.getPosts(null, nodeId)
    }

    /**
     * This source has no header, so it always returns null.
     */
    override fun createHeader(): JsonObject? {
        return null
    }

}
