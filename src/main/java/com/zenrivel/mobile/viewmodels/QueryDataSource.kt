/*
 * Pages a log query through the data provider. The page id is ignored, so each fetch uses only the
 * last query set.
 */
package com.zenrivel.mobile.viewmodels

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.ui.social.PIPageableResponseLiveData

class QueryDataSource(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {

    private var query: String? = null

    override fun fetchPage(id: String?): JsonObject? {
        return dataProvider()?.getPqLogs(query)
    }

    fun setQuery(query: String?) {
        this.query = query
    }
}
