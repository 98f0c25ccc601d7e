/*
 * Fetches day-summary pages from the provider and tags each listed item as "item". The first page,
 * requested with a null id, also gets a "header" item built from the cached profile's title and
 * goals and placed ahead of the others.
 */
package com.zenrivel.mobile.viewmodels

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.dataprovider.PIDataProvider
import app.data.provider.goals
import app.extras.toJsonObjectList
import com.zenrivel.mobile.ui.social.PIPageableResponseLiveData

class SaboteursDataSource(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {

    /**
     * Tags items in place. A null page or a page with no item list is left unchanged.
     */
    private fun appendItems(data: JsonObject?) {
        data?.let {
            AudioItemHelpers.getItemList(it)?.let {
                it.toJsonObjectList().forEach {
                    AudioItemHelpers.setItemType(it, "item")
                }
            }
        }
    }

    override fun fetchPage(id: String?): JsonObject? {
        var result: JsonObject? = null

        if(id == null) {
            // The first page starts with a header item built from the user settings
            val header = JsonObject()
            AudioItemHelpers.setItemType(header, "header")
            // With no cached profile, the header carries only its type.
            dataProvider()?.getCachedProfile()?.let {
                AudioItemHelpers.setTitle(header, AudioItemHelpers.getTitle(it))
                header.goals = it.goals
            }

            result = dataProvider()?.getDaySummary(id)
            appendItems(result)

            // The header goes first, followed by the page's own items, and the new array replaces
            // the page's list.
            val list = JsonArray().apply {
                add(header)
                addAll(AudioItemHelpers.getItemList(result))
            }
            AudioItemHelpers.setItemList(result, list)
        } else {
            // Later pages get no header, only the item tagging.
            result = dataProvider()?.getDaySummary(id)
            appendItems(result)
        }

        return result
    }
}
