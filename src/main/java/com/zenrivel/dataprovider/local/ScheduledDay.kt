package com.zenrivel.dataprovider.local

import androidx.room.Entity

/**
 * A row of the schedule table, pairing a date with a type.
 */
@Entity(tableName = "schedule", primaryKeys = ["date"])
data class ScheduledDay (
    val date: String,
    val type: String
)
