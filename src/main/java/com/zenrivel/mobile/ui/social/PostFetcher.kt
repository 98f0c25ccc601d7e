package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import f.b.d.o

class PostFetcher(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<o>() {

    /**
     * Despite the name, this asks the data provider to delete the post with this id.
     */
    suspend fun loadPostById(postId: String?) {
        requestData {
            dataProvider()?.deletePost(postId)
        }
    }
 }
