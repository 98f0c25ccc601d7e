package com.zenrivel.dataprovider.local

import androidx.room.Entity

/**
 * A row of the calendar table, one per date.
 */
@Entity(tableName = "calendar", primaryKeys = ["date"])
data class CalendarDay (
    val date: String,
    val type: String,
    val title: String,
    val completed: Boolean
)
