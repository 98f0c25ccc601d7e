/*
 * Publishes what the provider's deletePost returns for the given id; a null id or missing provider
 * yields null without a call.
 */
package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import com.google.gson.JsonObject

class PostFetcher(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<JsonObject>() {

    suspend fun loadPostById(postId: String?) {
        requestData {
            postId?.let { dataProvider()?.deletePost(it) }
        }
    }
 }
