package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

class PostListProvider(
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * Each node is a page of the trending posts; there is no header.
     */
    override fun createNode(nodeId: String?): JsonObject? {
        return dataProvider()?.getTrending(nodeId)
    }

    override fun createHeader(): JsonObject? {
        return null
    }

}
