/*
 * Holds one sync row, with an id defaulting to the string 1 and a JSON object data field that
 * starts empty.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity(tableName = "sync")
data class SyncData(
        @PrimaryKey val id: String = "1",
        var data: JsonObject = JsonObject()
)
