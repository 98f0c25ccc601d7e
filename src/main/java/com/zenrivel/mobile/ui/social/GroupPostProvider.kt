package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.google.gson.JsonObject

class GroupPostProvider(
    private val groupId: String,
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * The header is the group itself, looked up by the group id fixed at construction.
     */
    override fun createHeader(): JsonObject? {
        return dataProvider()?.getGroup(groupId)
    }

    /**
     * Each node is a page of this group's posts, looked up by its page key.
     */
    override fun createNode(nodeId: String?): JsonObject? {
        return dataProvider()?.getGroupPosts(groupId, nodeId)
    }

}
