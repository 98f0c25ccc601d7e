package app.data.provider

import app.dataprovider.BooleanPref
import app.dataprovider.FloatPref
import app.dataprovider.IntPref
import app.dataprovider.JsonPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.LongPref
import app.dataprovider.ObjectPref
import app.dataprovider.flag
import app.dataprovider.getJsonItemList
import app.dataprovider.getObjectOrNull
import app.dataprovider.setStringValue
import app.dataprovider.stringValue
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/* A day of the program: its focus, challenges and reflection, and the logs kept for them. */

fun JsonObject?.getFocus(): JsonObject? = this?.getObjectOrNull("focus")

/**
 * A null focus is stored as a JSON null; getFocus then reads null.
 */
fun JsonObject?.setFocus(focus: JsonObject?) {
    this?.add("focus", focus)
}

/**
 * Reads the day's challenge list; the app settings' challenges() reads the same key as an object.
 */
fun JsonObject?.getChallenges(): JsonArray? = this?.getJsonItemList("challenges")

fun JsonObject?.setChallenges(challenges: JsonArray?) {
    this?.add("challenges", challenges)
}

fun JsonObject?.getReflection(): JsonObject? = this?.getObjectOrNull("reflection")

fun JsonObject?.setReflection(reflection: JsonObject?) {
    this?.add("reflection", reflection)
}

/**
 * Shares the key "goals" with the goals list. One key holds either an object or an array, so only
 * one of the two reads fits a given item.
 */
fun JsonObject?.getGoalsItem(): JsonObject? = this?.getObjectOrNull("goals")

fun JsonObject?.getSaboteursItem(): JsonObject? = this?.getObjectOrNull("saboteurs")

fun JsonObject?.getVideoSessionItem(): JsonObject? = this?.getObjectOrNull("video_session")

fun JsonObject?.getReflectionId(): String? = this?.stringValue("reflection_id")

/** "yyyy-MM-dd" */
fun JsonObject?.getStartDate(): String? = this?.stringValue("start_date")

/** "yyyy-MM-dd"; when set it wins over the start date. */
fun JsonObject?.getOverrideStartDate(): String? = this?.stringValue("override_start_date")

fun JsonObject?.getDayId(): String? = this?.stringValue("day_id")

fun JsonObject?.setDayId(dayId: String?) {
    this?.setStringValue("day_id", dayId)
}

val JsonObject?.dayDate: String? by JsonStringProperty("day_date")

/** The days a catch-up lets the user revisit. */
fun JsonObject?.getModuleDataList(): JsonArray? = this?.getJsonItemList("module_data")

/** The pending day kept for when the day itself has nothing to show. */
fun JsonObject?.getFallbackModuleData(): JsonElement? = this?.get("pending_day")

/**
 * Stores any element as given; asModuleItemList later keeps it only when it is an array.
 */
fun JsonObject?.setFallbackModuleData(pendingDay: JsonElement?) {
    this?.add("pending_day", pendingDay)
}

/** Null unless the element is an array. */
fun JsonElement?.asModuleItemList(): JsonArray? = this?.takeIf { it.isJsonArray }?.asJsonArray

/** The launch result's flag that the (updated) terms still wait for the user's agreement. */
fun JsonObject?.isLoadedDay(): Boolean = this?.get("is_loaded_day")?.takeIf { !it.isJsonNull }?.asBoolean == true

val JsonObject?.isSubstitutable: Boolean by BooleanPref("is_substitutable")

/**
 * The key holds an object, not a plain id string.
 */
val JsonObject?.contentId: JsonObject? by ObjectPref("content_id")

/** Set on items that stay locked until the options score is reached. */
val JsonObject?.compliesWithOption: Boolean by BooleanPref("complies_with_option")

/** When the locked item opens, in ms. */
val JsonObject?.optionsScoreThreshold: Long? by LongPref("options_score_threshold")

/** The goals of a module or a worksheet. */
var JsonObject?.goals: JsonArray? by JsonPref("goals")

val JsonObject?.activeModuleItem: JsonObject? by ObjectPref("active_module")

fun JsonObject?.getModuleId(): String? = this?.stringValue("module_id")

/**
 * Reads the plain "step_id" key; the video prefix is only in the property name.
 */
val JsonObject?.videoStepId: String? by JsonStringProperty("step_id")

/**
 * Reads "active_module_id"; activeModuleItem reads the whole object under "active_module".
 */
val JsonObject?.videoActiveModuleId: String? by JsonStringProperty("active_module_id")

/** When the item unlocks, in ms. */
var JsonObject?.scheduledAt: Long? by LongPref("scheduled_at")

/** When the item's bonus window closes, in ms. */
var JsonObject?.dueAt: Long? by LongPref("due_at")

/** True while the bonus window of the item is open. */
fun JsonObject?.isBonus(): Boolean = dueAt?.let { System.currentTimeMillis() <= it } ?: false

val JsonObject?.expiresAt: Long? by LongPref("expires_at")

val JsonObject?.dayStatus: String? by JsonStringProperty("day_status")

var JsonObject?.day: JsonObject? by ObjectPref("day")

val JsonObject?.visualizationId: String? by JsonStringProperty("visualization_id")

val JsonObject?.incompleteItems: JsonObject? by ObjectPref("incomplete_items")

val JsonObject?.overdueItems: JsonObject? by ObjectPref("overdue_items")

val JsonObject?.reflections: JsonArray? by JsonPref("reflections")

val JsonObject?.visualizations: JsonArray? by JsonPref("visualizations")

val JsonObject?.toolIds: JsonArray? by JsonPref("tool_ids")

fun JsonObject?.getSurvey(): JsonObject? = this?.getObjectOrNull("survey")

fun JsonObject?.getStatusItem(): JsonObject? = this?.getObjectOrNull("status_item")

/**
 * Only sets this flag; started and completed are left unchanged.
 */
fun JsonObject?.setNotStarted(notStarted: Boolean) {
    this?.addProperty("not_started", notStarted)
}

fun JsonObject?.getFeedbackItem(): JsonObject? = this?.getObjectOrNull("feedback")

fun JsonObject?.setNextDay(nextDay: String?) {
    this?.setStringValue("next_day", nextDay)
}

fun JsonObject?.setLogData(logData: JsonElement?) {
    // Any element fits; a null stores a JSON null and keeps the key.
    this?.add("log_data", logData)
}

val JsonObject?.hint: String? by JsonStringProperty("hint")

fun JsonObject?.setParsedValue(value: String?) {
    this?.setStringValue("parsed_value", value)
}

/** The question of a reflection element. */
val JsonObject?.question: JsonObject? by ObjectPref("question")

val JsonObject?.displayText: String? by JsonStringProperty("display_text")

/** The text answer of a reflection element. */
var JsonObject?.answer: String? by JsonStringProperty("answer")

/** The answer of a multi-select or audio element. */
fun JsonObject?.setPayload(payload: JsonElement?) {
    this?.add("payload", payload)
}

fun JsonObject?.setStartedAt(startedAt: Long) {
    // Takes a non-null time, so this always writes a number.
    this?.addProperty("started_at", startedAt)
}

fun JsonObject?.setCompletedAt(completedAt: Long) {
    // Like setStartedAt, this always writes a number.
    this?.addProperty("completed_at", completedAt)
}

/** The optional answers of a reflection upload. */
fun JsonObject?.setSecondaryElements(elements: JsonArray?) {
    // The key is "optional_elements"; the word secondary never reaches the JSON.
    this?.add("optional_elements", elements)
}

fun JsonObject?.getTarget(): String? = this?.stringValue("target")

fun JsonObject?.setTarget(target: String?) {
    this?.setStringValue("target", target)
}

fun JsonObject?.setEvidence(evidence: String?) {
    this?.setStringValue("evidence", evidence)
}

var JsonObject?.pqReps: Int? by IntPref("pq_reps")

val JsonObject?.power: Float? by FloatPref("power")

val JsonObject?.powerType: String? by JsonStringProperty("power_type")

var JsonObject?.rewarded: Boolean by BooleanPref("rewarded")

var JsonObject?.challengesCompleted: Int? by IntPref("challenges_completed")

/**
 * Stored apart from challengesCompleted; nothing here keeps the completed count at or below this
 * one.
 */
var JsonObject?.challengesRequired: Int? by IntPref("challenges_required")

/** Whether the server has taken a log record. */
val JsonObject?.isSynced: Boolean by BooleanPref("is_synced")

var JsonObject?.from: String? by JsonStringProperty("from")

var JsonObject?.fromDay: String? by JsonStringProperty("from_day")

var JsonObject?.extra: String? by JsonStringProperty("extra")

var JsonObject?.dailyTarget: Int? by IntPref("daily_target")

/**
 * Nothing here keeps dailyTarget at or below dailyMax; each is written on its own.
 */
var JsonObject?.dailyMax: Int? by IntPref("daily_max")

/** "yyyy-MM-dd" */
var JsonObject?.scheduleSyncDate: String? by JsonStringProperty("schedule_sync_date")

var JsonObject?.lastPqLogSync: Long? by LongPref("last_pq_log_sync")

val JsonObject?.announcements: JsonArray? by JsonPref("announcements")

/** The PQ charge stored with a log record. */
var JsonObject?.pqCharge: Float? by FloatPref("pq_charge")

/** The PQ muscle value stored with a log record. */
val JsonObject?.pqMuscle: Float? by FloatPref("pq_muscle")
