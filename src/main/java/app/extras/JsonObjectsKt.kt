/*
 * Gson JsonArray helpers that read elements as JsonObjects; asJsonObject throws if an element is
 * not an object.
 */
package app.extras

import com.google.gson.JsonArray
import com.google.gson.JsonObject

val JsonArray.firstJsonObject: JsonObject?
    get() = firstOrNull()?.asJsonObject

fun JsonArray.removeFirstObject(filter: (JsonObject) -> Boolean) {
    indexOfFirst { filter(it.asJsonObject) }.takeIf { it >= 0 }?.let { remove(it) }
}

fun JsonArray.toJsonObjectList(): List<JsonObject> = map { it.asJsonObject }
