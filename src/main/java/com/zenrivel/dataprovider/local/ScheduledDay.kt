package com.zenrivel.dataprovider.local

/**
 * Plain value type pairing a date with a type; it is not persisted.
 */
data class ScheduledDay (
    val date: String,
    val type: String
)
