package com.zenrivel.dataprovider.local

/**
 * Plain value type, not a Room entity; nothing here is persisted directly.
 */
data class CalendarDay (
    val date: String,
    val type: String,
    val title: String,
    val completed: Boolean
)
