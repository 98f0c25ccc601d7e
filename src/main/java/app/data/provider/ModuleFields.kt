package app.data.provider

import app.dataprovider.BooleanPref
import app.dataprovider.IntPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.flag
import app.dataprovider.getIntOrNull
import app.dataprovider.getJsonItemList
import app.dataprovider.getObjectOrNull
import app.dataprovider.stringValue
import app.dataprovider.valueOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/* Modules, their steps and components, and the progress kept for them. */

fun JsonObject?.getModule(): JsonObject? = this?.getObjectOrNull("module")

/**
 * Same key as getModuleDataList, which reads it as an array; which of the two gives a value
 * depends on the shape stored.
 */
fun JsonObject?.getModuleData(): JsonObject? = this?.getObjectOrNull("module_data")

fun JsonObject?.getSteps(): JsonArray? = this?.getJsonItemList("steps")

/**
 * Checks presence only; getCurrentStep can still give null when the value is not an object.
 */
fun JsonObject?.hasCurrentStep(): Boolean = this?.valueOrNull("current_step") != null

fun JsonObject?.getCurrentStep(): JsonObject? = this?.getObjectOrNull("current_step")

/**
 * A flag of its own; it does not look at duration_m or duration.
 */
fun JsonObject?.hasDuration(): Boolean = flag("has_duration")

/** Duration in minutes. */
fun JsonObject?.getDurationM(): Int? = this?.getIntOrNull("duration_m")

/**
 * Unlike getDurationM, the key carries no unit.
 */
fun JsonObject?.getDuration(): Int? = this?.getIntOrNull("duration")

fun JsonObject?.getProgressPercent(): Int? = this?.getIntOrNull("progress_percent")

fun JsonObject?.getSubComponents(): JsonArray? = this?.getJsonItemList("sub_components")

fun JsonObject?.getProgressList(): JsonArray? = this?.getJsonItemList("progresses")

/**
 * Any JSON shape (text, object or array), as sent.
 */
fun JsonObject?.getPanelContent(): JsonElement? = this?.valueOrNull("panel_content")

fun JsonObject?.getHowText(): String? = this?.stringValue("how")

/** The components of a step. */
fun JsonObject?.toComponents(): JsonArray? = this?.getJsonItemList("components")

fun JsonObject?.summaryOf(): JsonObject? = this?.getObjectOrNull("summary")

/** The PQ reps entry of a step summary. */
fun JsonObject?.repsItemOf(): JsonObject? = this?.getObjectOrNull("pq_reps")

/** The paragraphs of a text component. */
fun JsonObject?.textContent(): JsonArray? = this?.getJsonItemList("text_content")

val JsonObject?.isSucceed: Boolean by BooleanPref("success")

/** The root element of a grouped multi-select result. */
fun JsonObject?.getRootItem(): JsonObject? = this?.getObjectOrNull("root_item")

/** The element of a reflection result that holds the saved answers. */
fun JsonObject?.findModuleElement(): JsonObject? = this?.getObjectOrNull("module_element")

/** Name of the group a grouped multi-select item belongs to. */
var JsonObject?.parent: String? by JsonStringProperty("parent")

/** The answer of a multi-select item: true, false, or null while unanswered. */
var JsonObject?.selection: Boolean?
    get() = this?.valueOrNull("selection")?.asBoolean
    set(value) {
        // Assigning null writes a JSON null, which the getter reads back as unanswered.
        this?.addProperty("selection", value)
    }

/** When a component was completed: the screens send it as the progress's timestamp. */
val JsonObject?.completion: JsonElement?
    get() = this?.valueOrNull("timestamp")

var JsonObject?.onboardingCompleted: Boolean by BooleanPref("onboarding_completed")

var JsonObject?.currentProgress: Int? by IntPref("current_progress")

/**
 * Stored apart from currentProgress; nothing here keeps one below the other.
 */
var JsonObject?.nextLevelProgress: Int? by IntPref("next_level_progress")
