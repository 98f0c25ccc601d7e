/*
 * Room type converters that store JsonObject and JsonArray fields as JSON text through the gson of
 * AudioItemHelpers and parse that text back on read.
 */
package com.zenrivel.dataprovider.local

import androidx.room.TypeConverter
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ValueConverter {

    /**
     * A null value stays null here instead of being written as the text null.
     */
    @TypeConverter
    fun fromModuleItemList(obj: JsonArray?): String? = obj?.let { AudioItemHelpers.gson.toJson(it) }

    @TypeConverter
    fun toModuleItemList(json: String?): JsonArray? = AudioItemHelpers.gson.fromJson(json, JsonArray::class.java)

    @TypeConverter
    fun fromAudioItem(obj: JsonObject?): String? = obj?.let { AudioItemHelpers.gson.toJson(it) }

    @TypeConverter
    fun toAudioItem(json: String?): JsonObject? = AudioItemHelpers.gson.fromJson(json, JsonObject::class.java)

}
