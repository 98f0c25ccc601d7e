/*
 * Publishes getCachedProfile on the IO dispatcher through syncData; exceptions are swallowed,
 * keeping the last posted profile.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.AudioItem

class ProfileLiveData(
    dataProvider: () -> PIDataProvider?
) : SyncLiveData<AudioItem>(dataProvider) {

    suspend fun loadProfile() = syncData {
        dataSource?.getCachedProfile()
    }
}
