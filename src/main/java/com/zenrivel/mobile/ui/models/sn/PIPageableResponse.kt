package com.zenrivel.mobile.ui.models.sn

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class PIPageableResponse(
    val data: JsonArray? = null,
    val meta: JsonObject? = null,
    val isLoading: Boolean = false,
    val isNextLoading: Boolean = false,
    val error: Throwable? = null,
    val nextError: Throwable? = null,
    val nextPage: String? = null,
) {
    /**
     * A null data array counts as 0 posts.
     */
    val postCount get() = data?.size() ?: 0

    /**
     * True even for an empty array. Only a null array means nothing has loaded yet.
     */
    val hasPosts get() = data != null

    val hasError get() = error != null

    val hasNextError get() = nextError != null

    val hasNextPage get() = nextPage != null

}
