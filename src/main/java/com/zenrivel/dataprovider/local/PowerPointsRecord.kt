/*
 * Room row of power_point, keyed by uuid, holding an optional JSON value and a dirty flag.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "power_point")
data class PowerPointsRecord(
    @PrimaryKey var uuid: String = "",
    var value: JsonObject? = null,
    var dirty: Boolean = false
)
