/*
 * Holds an immutable snapshot of a paged post feed: a list of posts or a single post, loading
 * flags and errors for the first and next page, and the next-page cursor.
 */
package com.zenrivel.mobile.ui.social

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class PageableResponse(
    val posts: JsonArray? = null,
    val post: JsonObject? = null,
    val isLoading: Boolean = false,
    val isNextLoading: Boolean = false,
    val error: Throwable? = null,
    val nextError: Throwable? = null,
    val nextPage: String? = null,
) {
    /**
     * Zero when posts is null.
     */
    val postCount get() = posts?.size() ?: 0

    fun hasPosts() = posts != null

    fun hasError() = error != null

    fun hasNextError() = nextError != null

    fun hasNextPage() = nextPage != null

}
