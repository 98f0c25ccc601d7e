/*
 * Loads a post's comments page by page for a fixed post id and tags each comment with item type
 * "comments". The first page is requested with a null page. That page also fetches the post
 * itself, tags it "header" and places it ahead of that page's comments in the item list.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.dataprovider.PIDataProvider
import app.extras.toJsonObjectList

class PostDetailSource(private val postId: String, private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {

    private fun markCommentsLoaded(post: JsonObject?) {
        post?.let {
            AudioItemHelpers.getItemList(it)?.toJsonObjectList()?.forEach { comment ->
                AudioItemHelpers.setItemType(comment, "comments")
            }
        }
    }

    override fun fetchPage(page: String?): JsonObject? = if (page == null) {
        // The first page puts the post header ahead of its comments
        val header = fetchHeader()
        // If the comments request yields null, the header fetched above is discarded and null is
        // returned.
        fetchPost(page)?.also { post ->
            JsonArray().apply {
                add(header)
                addAll(AudioItemHelpers.getItemList(post))
            }.let { module ->
                AudioItemHelpers.setItemList(post, module)
            }
        }
    } else {
        fetchPost(page)
    }

    fun fetchPost(page: String?) = dataProvider()?.getComments(postId, page)?.apply { markCommentsLoaded(this) }

    fun fetchHeader(): JsonObject? = dataProvider()?.getPost(postId).also {
        AudioItemHelpers.setItemType(it, "header")
    }

}
