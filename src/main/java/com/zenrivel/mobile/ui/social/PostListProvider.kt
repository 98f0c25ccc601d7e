package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

class PostListProvider(
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * Each node is an achievement looked up by its id; there is no header.
     */
    override fun createNode(nodeId: String?): JsonObject? {
        return dataProvider()?.getAchievement(nodeId)
    }

    override fun createHeader(): JsonObject? {
        return null
    }

}
