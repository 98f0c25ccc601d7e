/*
 * Builds pages of post modules from nodes that subclasses supply through createNode and
 * createHeader. Every module in a node is tagged "post". The first page, fetched with a null id,
 * also gets a header item tagged "header" placed at the front of the node's items.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.extras.toJsonObjectList
import app.data.provider.getItems as moduleListOf
import app.data.provider.setItemType
import app.data.provider.setItems as setModuleItemList

abstract class PostNodeSource : PIPageableResponseLiveData() {
    private fun configurePosts(item: JsonObject?) {
        item?.moduleListOf()?.toJsonObjectList()?.forEach {
            it.setItemType("post")
        }
    }

    abstract fun createNode(id: String?): JsonObject?
    abstract fun createHeader(): JsonObject?
    override fun fetchPage(id: String?): JsonObject? {
        if (id == null) {
            // without an id, a header item is placed before the node's modules
            val userItem = createHeader().apply {
                setItemType("header")
            }
            val node = createNode( id )
            configurePosts(  node )

            // The header goes first, then the node's existing modules, so modules [a, b] become
            // [header, a, b].
            val items = JsonArray().apply {
                if( userItem != null ) add(userItem)
                addAll(node.moduleListOf())
            }

            return node.apply { setModuleItemList( items ) }
        }
        else {
            val node = createNode(id)
            configurePosts(node)
            return node
        }
    }
}
