package com.zenrivel.mobile.ui.social

import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import com.zenrivel.dataprovider.setVisibleState
import com.zenrivel.dataprovider.extras.toJsonObjectList
import com.zenrivel.dataprovider.moduleListOf

class SearchNodeSource( private val dataProvider : ()-> PIDataProvider? ) : PIPageableResponseLiveData() {
    private fun setVisible(item: JsonObject?) {
        item?.moduleListOf()?.toJsonObjectList()?.forEach {
            it.setVisibleState(true)
        }
    }

    override fun fetchPage(id: String?): JsonObject? {
        // A null provider or unknown user yields null, and nothing is marked visible.
        val rv = dataProvider()?.getUserById(id)
        // Every module of the user is shown, whatever its earlier visible state.
        setVisible(rv)
        return rv
    }
}
