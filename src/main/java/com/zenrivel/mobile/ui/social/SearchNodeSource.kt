/*
 * Pages through likes from the current data provider and marks every returned module visible
 * before handing the page on.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import app.data.provider.setVisibleState
import app.extras.toJsonObjectList
import app.data.provider.getItems as moduleListOf

class SearchNodeSource( private val dataProvider : ()-> PIDataProvider? ) : PIPageableResponseLiveData() {
    private fun setVisible(item: JsonObject?) {
        item?.moduleListOf()?.toJsonObjectList()?.forEach {
            it.setVisibleState(true)
        }
    }

    override fun fetchPage(id: String?): JsonObject? {
        // The id is passed straight to getLikes. A missing provider gives null, which setVisible
        // ignores.
        val rv = dataProvider()?.getLikes(id)
        setVisible(rv)
        return rv
    }
}
