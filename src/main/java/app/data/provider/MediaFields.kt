package app.data.provider

import app.dataprovider.BooleanPref
import app.dataprovider.IntPref
import app.dataprovider.JsonPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.flag
import app.dataprovider.getIntOrNull
import app.dataprovider.getObjectOrNull
import app.dataprovider.stringValue
import app.dataprovider.valueOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/* Audio items, gym exercises and tools. */

/** The audio of a focus, challenge or tool. */
fun JsonObject?.audio(): JsonObject? = this?.getObjectOrNull("audio")

/** The media URL of an audio. */
val JsonObject?.link: String? by JsonStringProperty("link")

/**
 * A missing key reads as false, so keeping progress stays off unless the key is true.
 */
fun JsonObject?.isKeepProgress(): Boolean = flag("keep_progress")

/** Cool-down of a tool in seconds. */
fun JsonObject?.getCoolDownS(): Int? = this?.getIntOrNull("cool_down_s")

fun JsonObject?.getImageUrl(): String? = this?.stringValue("image_url")

/** What unlocks a gym item; null once it is unlocked. */
var JsonObject?.unlockRequirement: JsonElement?
    get() = this?.valueOrNull("unlock_requirement")
    set(value) {
        // Assigning null stores a JSON null under the key rather than removing it.
        this?.add("unlock_requirement", value)
    }

fun JsonObject?.getLockMessage(): String? = this?.stringValue("lock_message")

var JsonObject?.isNew: Boolean by BooleanPref("is_new")

/** The exercises of a gym section. */
val JsonObject?.exercises: JsonArray? by JsonPref("exercises")

val JsonObject?.unlockType: String? by JsonStringProperty("unlock_type")

val JsonObject?.unlockLevel: Int? by IntPref("unlock_level")

var JsonObject?.categoryName: String? by JsonStringProperty("category_name")

var JsonObject?.categoryIcon: String? by JsonStringProperty("category_icon")

val JsonObject?.icon: String? by JsonStringProperty("icon")

/**
 * Writable, and null when the key is missing.
 */
var JsonObject?.indexInCategory: Int? by IntPref("index_in_category")

val JsonObject?.tools: JsonArray? by JsonPref("tools")

/**
 * Read-only here; unlockRequirement is the lock state this code can clear.
 */
val JsonObject?.isLockedByDefault: Boolean by BooleanPref("is_locked_by_default")
