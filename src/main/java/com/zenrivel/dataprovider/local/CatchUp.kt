/*
 * Room row keyed by the date and target pair, carrying a dirty flag.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity

@Entity(tableName = "catch_up", primaryKeys = ["date", "target"])
data class CatchUp (
    var date: String,
    var target: String,
    val caughtUpAt: Long,
    var dirty: Boolean
)
