/*
 * Stores one focus row per day and date, with timing, a JSON value and a dirty flag.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import com.google.gson.JsonObject

/**
 * The dayId and date pair forms the key.
 */
@Entity(tableName = "focus", primaryKeys = ["dayId", "date"])
data class Focus(
    var dayId: String = "",
    var date: String = "",
    var startedAt: Long = 0.toLong(),
    var completedAt: Long = 0.toLong(),
    var value: JsonObject? = null,
    var dirty: Boolean = false
)
