package com.zenrivel.mobile.util

import android.content.UriMatcher

/**
 * Single shared matcher; only the "reset_password" path on that authority yields code 1,
 * everything else NO_MATCH.
 */
private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
    addURI("app.example", "reset_password", 1)
}

fun getMatcher(): UriMatcher {
    return matcher
}
