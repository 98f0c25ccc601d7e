package app.dataprovider

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The value under [key]; a missing key and a JSON null both give null. */
internal fun JsonObject.valueOrNull(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

/**
 * These number reads also parse numeric strings ("5" gives 5). A non-numeric string or an object
 * value throws instead of giving null.
 */
internal fun JsonObject.getFloatOrNull(key: String): Float? = valueOrNull(key)?.asFloat

internal fun JsonObject.getIntOrNull(key: String): Int? = valueOrNull(key)?.asInt

internal fun JsonObject.getLongOrNull(key: String): Long? = valueOrNull(key)?.asLong

/** Null unless the value is an object. */
internal fun JsonObject.getObjectOrNull(key: String): JsonObject? = valueOrNull(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** Null unless the value is an array. */
internal fun JsonObject.getJsonItemList(key: String): JsonArray? = valueOrNull(key)?.takeIf { it.isJsonArray }?.asJsonArray

/**
 * A number value comes back as its text.
 */
internal fun JsonObject.stringValue(key: String): String? = valueOrNull(key)?.asString

/** A null value is stored as JSON null. */
internal fun JsonObject.setStringValue(key: String, value: String?) = addProperty(key, value)

/** A null receiver, a missing key and a JSON null all read as false. */
internal fun JsonObject?.flag(key: String): Boolean = this?.valueOrNull(key)?.asBoolean ?: false
