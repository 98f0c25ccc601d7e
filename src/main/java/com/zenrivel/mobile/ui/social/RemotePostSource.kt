/*
 * Builds a post node from the provider's record for the parent id and adds no header; with no
 * provider the node is null.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider

class RemotePostSource(private val dataProvider: () -> PIDataProvider?) : PostNodeSource() {
    override fun createNode(parentUid: String?): JsonObject? {
        return dataProvider()?.getRecord(parentUid)
    }

    override fun createHeader(): JsonObject? {
        return null
    }
}
