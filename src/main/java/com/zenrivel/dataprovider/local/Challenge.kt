/*
 * Room row for a challenge, keyed by id and tied to a day by dayId, with a position, start and
 * completion times, an optional JSON value and a dirty flag.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "challenge")
data class Challenge(
    @PrimaryKey var id: String = "",
    var date: String = "",
    var dayId: String = "",
    var position: Int = 0,
    var startedAt: Long = 0,
    var completedAt: Long = 0,
    var value: JsonObject? = null,
    var dirty: Boolean = false
)
