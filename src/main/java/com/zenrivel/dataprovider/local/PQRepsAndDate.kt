/*
 * Holds a reps count and a date string, and is not a Room entity.
 */
package com.zenrivel.dataprovider.local

data class PQRepsAndDate(
        var pqReps: Int = 0,
        var date: String? = null
)
