/*
 * Pages results from the provider's getSearchResults for the stored post id. For the first page
 * (null page), it first passes setResponse a new object that carries only that id.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.dataprovider.PIDataProvider

class NewPostSource(private val dataProvider: () -> PIDataProvider?): PIPageableResponseLiveData() {

    private var postId: String? = null


    override fun fetchPage(page: String?): JsonObject? {
        // Returns null without any request when no provider is available.
        val dataProvider = dataProvider() ?: return null

        if (page == null) {
            setResponse((JsonObject()).also {
                AudioItemHelpers.setPostId(it, postId)
            })
        }

        return dataProvider.getSearchResults(postId, page)
    }


    fun setPostId(value: String?) {
        postId = value
    }


}
