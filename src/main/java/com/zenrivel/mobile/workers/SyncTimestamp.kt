/*
 * Process-wide mutable timestamp that starts at zero until something assigns it.
 */
package com.zenrivel.mobile.workers

object SyncTimestamp {
    var timestamp: Long = 0
}
