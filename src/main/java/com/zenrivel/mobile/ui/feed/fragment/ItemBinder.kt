package com.zenrivel.mobile.ui.feed.fragment

import com.google.gson.JsonObject

/**
 * A row holder that the adapter hands its item to.
 */
interface ItemBinder {
    /**
     * Called again when a holder is reused, so it must reset every view it sets.
     */
    fun bind(item: JsonObject)
}
