/*
 * Passes both nullable keys to getPosts through requestData; a null answer or a missing provider
 * only clears the loading flag.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

internal class PairQueryLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    suspend fun loadPair(firstKey: String?, secondKey: String?) = requestData {
        dataProvider()?.getPosts(firstKey, secondKey)
    }
}
