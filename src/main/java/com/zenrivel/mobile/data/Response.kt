/*
 * One state of a request: its result, its error, and whether a load is running.
 */
package com.zenrivel.mobile.data

data class Response<T>(
    val result: T?,
    val error: Throwable?,
    val isLoading: Boolean,
)
