package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import com.google.gson.JsonObject

class PostQueryLoader(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<JsonObject>() {

    /**
     * A post id edits that post and takes precedence over the group id; with neither set, a general
     * post is created.
     */
    suspend fun loadPostByKey(postId: String?, groupId: String?, text: String, tools: ArrayList<JsonObject>?) {
        // If the data provider is null, the request runs but yields a null result.
        requestData {
            if( postId != null){
                dataProvider()?.editPost(postId, text, tools)
            }
            else if( groupId != null){
                dataProvider()?.createGroupPost(groupId, text, tools)
            }
            else {
                dataProvider()?.createPost(text, tools)
            }
        }
    }
 }
