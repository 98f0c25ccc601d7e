/*
 * Stores one element row in Room, keyed by a string id and linked to a day and a step.
 */
package com.zenrivel.dataprovider.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

/**
 * Only survey has no default, so every construction must supply it.
 */
@Entity(tableName = "element")
data class Element(
    @PrimaryKey
    var id: String = "",
    var date: String = "",
    var dayId: String = "",
    var stepId: String = "",
    var value: JsonObject? = null,
    var userValue: String? = null,
    var type: String = "text_input",
    var dirty: Boolean = false,
    var survey: Boolean
)
