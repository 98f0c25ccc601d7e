package app.data.provider

import app.dataprovider.flag
import app.dataprovider.getFloatOrNull
import app.dataprovider.getJsonItemList
import app.dataprovider.getObjectOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/* Saboteurs and the user's saboteur assessment. */

fun JsonObject?.getSaboteursAssessment(): JsonObject? = this?.getObjectOrNull("saboteurs_assessment")

/**
 * The assessment score of one saboteur, under its key: "avoider", "controller", "hyper_achiever",
 * "restless", "pleaser", "victim", "hyper_rational", "hyper_vigilant" or "stickler".
 */
fun JsonObject?.getScore(saboteur: String): Float? = this?.getFloatOrNull(saboteur)

fun JsonObject?.getSections(): JsonArray? = this?.getJsonItemList("sections")

fun JsonObject?.isDetailed(): Boolean = flag("is_detailed")

/**
 * The list form of "details"; errorDetails reads the same key as an object.
 */
fun JsonObject?.getDetails(): JsonArray? = this?.getJsonItemList("details")

/**
 * Check hasCustomEntries first, because an empty custom list does not replace the defaults.
 */
fun JsonObject?.customEntries(): JsonArray? = this?.getJsonItemList("custom_entries")

fun JsonObject?.defaultEntries(): JsonArray? = this?.getJsonItemList("default_entries")

/** Custom entries, when there are any, replace the default ones. */
fun JsonObject?.hasCustomEntries(): Boolean = (customEntries()?.size() ?: 0) > 0
