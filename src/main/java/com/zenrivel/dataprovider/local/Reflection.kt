/*
 * Room row keyed by dayId, so each day holds at most one reflection, with its completion time and
 * JSON value.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "reflection")
data class Reflection(
    @PrimaryKey var dayId: String = "",
    var date: String = "",
    var completedAt: Long = 0,
    var value: JsonObject? = null,
    var dirty: Boolean = false
)
