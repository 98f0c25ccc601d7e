package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

/**
 * Sage powers are keyed by name, so a repeated name replaces its row.
 */
@Entity(tableName = "power")
data class SagePower(
    @PrimaryKey var name: String = "",
    var value: JsonObject? = null
)
