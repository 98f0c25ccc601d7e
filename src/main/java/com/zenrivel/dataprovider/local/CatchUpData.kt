/*
 * Holds one JSON object under id "1", the row that CatchUpDao reads back.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "catch_up_data")
data class CatchUpData (
    @PrimaryKey val id: String = "1",
    val value: JsonObject
)
