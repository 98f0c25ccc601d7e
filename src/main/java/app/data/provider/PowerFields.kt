package app.data.provider

import app.dataprovider.BooleanPref
import app.dataprovider.FloatPref
import app.dataprovider.IntPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.ObjectPref
import app.dataprovider.getFloatOrNull
import app.dataprovider.getIntOrNull
import app.dataprovider.getJsonItemList
import app.dataprovider.getObjectOrNull
import app.dataprovider.stringValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/* Sage powers, the saboteur buster, their tools and levels, and the app's scoring settings. */

val JsonObject?.saboteurBuster: JsonObject? by ObjectPref("saboteur_buster")

val JsonObject?.sage: JsonObject? by ObjectPref("sage")

val JsonObject?.sagePowers: JsonObject? by ObjectPref("sage_powers")

val JsonObject?.toolSet: JsonObject? by ObjectPref("tool_set")

val JsonObject?.coreTools: JsonObject? by ObjectPref("core_tools")

val JsonObject?.supportTools: JsonObject? by ObjectPref("support_tools")

val JsonObject?.bonusTools: JsonObject? by ObjectPref("bonus_tools")

/**
 * This and the four below read bare keys with no _tools suffix.
 */
val JsonObject?.exploreTools: JsonObject? by ObjectPref("explore")

val JsonObject?.activateTools: JsonObject? by ObjectPref("activate")

val JsonObject?.empathizeTools: JsonObject? by ObjectPref("empathize")

val JsonObject?.innovateTools: JsonObject? by ObjectPref("innovate")

val JsonObject?.navigateTools: JsonObject? by ObjectPref("navigate")

/**
 * A Float, while a level's minPoints is an Int; mind the types when comparing them.
 */
var JsonObject?.powerPoints: Float? by FloatPref("power_points")

/** Points a level starts at. */
val JsonObject?.minPoints: Int? by IntPref("min_points")

/** Progress through the current level, from 0 to 1. */
var JsonObject?.levelProgress: Float? by FloatPref("level_progress")

var JsonObject?.levelName: String? by JsonStringProperty("level_name")

var JsonObject?.level: Int? by IntPref("level")

var JsonObject?.isHighlighted: Boolean by BooleanPref("is_highlighted")

var JsonObject?.muscleValue: Float? by FloatPref("muscle_value")

/**
 * Per minute: the _m suffix means minutes here, as in duration_m and ttl_m.
 */
fun JsonObject?.chargeDrainRate(): Float? = this?.getFloatOrNull("charge_drain_per_m")

fun JsonObject?.repCharge(): Float? = this?.getFloatOrNull("charge_per_rep")

/**
 * Per day: the _d suffix means days, as delay_d is read by delayDays.
 */
fun JsonObject?.maxReps(): Int? = this?.getIntOrNull("max_reps_per_d")

/**
 * Also per day; nothing here keeps it at or below maxReps.
 */
fun JsonObject?.targetReps(): Int? = this?.getIntOrNull("target_reps_per_d")

fun JsonObject?.formula(): String? = this?.stringValue("muscle_formula")

fun JsonObject?.atrophy(): JsonObject? = this?.getObjectOrNull("atrophy")

fun JsonObject?.delayDays(): Int? = this?.getIntOrNull("delay_d")

/**
 * Another per-day count, distinct from target_reps_per_d and max_reps_per_d.
 */
fun JsonObject?.repsPerDay(): Int? = this?.getIntOrNull("pq_reps_per_d")

fun JsonObject?.challenge(): JsonObject? = this?.getObjectOrNull("challenge")

fun JsonObject?.ttlMinutes(): Int? = this?.getIntOrNull("ttl_m")

fun JsonObject?.levels(): JsonArray? = this?.getJsonItemList("levels")

/** Muscle threshold of a PQ level. */
fun JsonObject?.muscle(): Int? = this?.getIntOrNull("muscle")

/** The challenge settings of the app settings. */
fun JsonObject?.challenges(): JsonObject? = this?.getObjectOrNull("challenges")

fun JsonObject?.selfCommand(): JsonObject? = this?.getObjectOrNull("self_command")

fun JsonObject?.challengesCount(): Int? = this?.getIntOrNull("challenges_count")
