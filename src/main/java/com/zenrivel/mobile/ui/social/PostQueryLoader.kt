package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import com.google.gson.JsonObject

class PostQueryLoader(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<JsonObject>() {

    /**
     * The group id takes precedence over the user id; with neither set, a general post is created.
     */
    suspend fun loadPostByKey(groupId: String?, userId: String?, header: String?, tools: ArrayList<JsonObject>?) {
        // If the data provider is null, the request runs but yields a null result.
        requestData {
            if( groupId != null){
                dataProvider()?.createPostWithTools(groupId, header, tools)
            }
            else if( userId != null){
                dataProvider()?.createUserPostWithTools(userId, header, tools)
            }
            else {
                dataProvider()?.createGeneralPostWithTools(header, tools)
            }
        }
    }
 }
