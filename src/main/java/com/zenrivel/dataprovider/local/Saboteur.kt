/*
 * Room row of the saboteur table: a name key and an optional JSON value.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "saboteur")
data class Saboteur (
    @PrimaryKey var name: String = "",
    var value: JsonObject? = null
)
