package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import f.b.d.o

class PostListProvider(
    private val dataProvider: () -> PIDataProvider?
) : PostNodeSource() {

    /**
     * Each node is an achievement looked up by its id; there is no header.
     */
    override fun createNode(nodeId: String?): o? {
        return dataProvider()?.getAchievement(nodeId)
    }

    override fun createHeader(): o? {
        return null
    }

}
