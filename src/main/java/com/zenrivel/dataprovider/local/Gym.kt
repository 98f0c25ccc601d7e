/*
 * Holds a gym row whose id defaults to 1, carrying a JSON array value.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonArray

@Entity(tableName = "gym")
data class Gym(
        @PrimaryKey val id: Long = 1.toLong(),
        var value: JsonArray? = null
)
