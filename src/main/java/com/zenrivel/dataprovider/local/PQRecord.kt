/*
 * Stores one pqLog row in Room, keyed by uuid, with a date string, a numeric dateMs, a reps
 * difference, charge and muscle values and a dirty flag.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

/**
 * PqLog queries skip rows whose date is null or empty.
 */
@Entity(tableName = "pqLog")
data class PQRecord(
        @PrimaryKey var uuid: String = "",
        var value: JsonObject? = null,
        var date: String? = null,
        var pqRepsDiff: Int = 0,
        var dateMs: Long = 0,
        var pqCharge: Float = 0f,
        var pqMuscle: Float = 0f,
        var dirty: Boolean = false
)
