/*
 * Publishes getPowerScore as a Float through syncData; failures keep the previous score.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider

internal class ScoreLiveData(
    dataProvider: () -> PIDataProvider?
) : SyncLiveData<Float>(dataProvider) {

    suspend fun loadScore() = syncData {
        dataSource?.getPowerScore()
    }
}
