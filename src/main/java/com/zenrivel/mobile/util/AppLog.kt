package com.zenrivel.mobile.util

/**
 * Logging calls compile but do nothing; each method returns 0 so callers can use it in expression
 * position.
 */
class AppLog {
    // Logging is disabled: every call is a no-op that returns 0.
    companion object {
        fun verbose(tag : String, msg: String) = 0
        fun debug(tag : String, msg: String) = 0
        fun info(tag : String, msg: String) = 0
        fun error(tag : String, msg: String, tr: Throwable) = 0
    }
}
