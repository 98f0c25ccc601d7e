/*
 * Room row of the calendar_day table, keyed by id, with a date and an optional JSON value.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "calendar_day")
data class Day(
    @PrimaryKey var id: String  = "",
    var date: String = "",
    var value: JsonObject? = null
)
