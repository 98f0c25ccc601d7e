/*
 * Stores a Room row keyed by date, with an optional next day string.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pauseDay")
data class PauseDay(
    @PrimaryKey val date: String,
    val nextDay: String?
)
