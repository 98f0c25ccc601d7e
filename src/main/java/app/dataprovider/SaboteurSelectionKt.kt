package app.dataprovider

import app.extras.DayDateFormat
import app.data.provider.end
import app.data.provider.endLong
import app.data.provider.startLong
import com.google.gson.JsonObject

/**
 * Returns the saboteurs selection deadline in ms, or Long.MAX_VALUE if no end is set or it can't be parsed.
 */
fun JsonObject.saboteursSelectionDeadline(): Long {
    val endRaw = end
    if (endRaw == null) return Long.MAX_VALUE
    return runCatching { DayDateFormat().parse(endRaw)?.time }.getOrNull() ?: Long.MAX_VALUE
}

/** True if any of the selection keys is present. */
fun JsonObject?.hasSelectionKeys(): Boolean {
    val keys = listOf("pq_reps", "saboteur_buster", "innovate", "activate", "empathize", "navigate", "explore")
    // A null receiver yields false for every key.
    return keys.any { key -> this?.has(key) == true }
}

fun JsonObject?.isSelectionOpen(): Boolean {
    val start = startLong ?: return false
    val end = endLong ?: return false
    val now = System.currentTimeMillis()
    // Both bounds are inclusive. A missing start or end means the selection is closed.
    return start <= now && end >= now
}
