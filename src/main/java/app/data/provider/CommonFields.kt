package app.data.provider

import app.dataprovider.IntPref
import app.dataprovider.JsonPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.LongPref
import app.dataprovider.ObjectPref
import app.dataprovider.flag
import app.dataprovider.getIntOrNull
import app.dataprovider.getJsonItemList
import app.dataprovider.getLongOrNull
import app.dataprovider.getObjectOrNull
import app.dataprovider.setStringValue
import app.dataprovider.stringValue
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/*
 * Fields shared by most API objects. Every accessor takes a nullable receiver: a null object, a
 * missing key and a JSON null read as null (false for flags), and a write to a null object is
 * dropped.
 */

var JsonObject?.id: String? by JsonStringProperty("id")

fun JsonObject?.getTitle(): String? = this?.stringValue("title")

fun JsonObject?.setTitle(title: String?) {
    // A null object drops the write through the safe call; what a null title does to the key is
    // left to setStringValue.
    this?.setStringValue("title", title)
}

fun JsonObject?.getSubtitle(): String? = this?.stringValue("subtitle")

fun JsonObject?.setSubtitle(subtitle: String?) {
    this?.setStringValue("subtitle", subtitle)
}

fun JsonObject?.getDescription(): String? = this?.stringValue("description")

fun JsonObject?.getName(): String? = this?.stringValue("name")

fun JsonObject?.setName(name: String?) {
    this?.setStringValue("name", name)
}

fun JsonObject?.getType(): String? = this?.stringValue("type")

fun JsonObject?.setType(type: String?) {
    this?.setStringValue("type", type)
}

fun JsonObject?.getBody(): String? = this?.stringValue("body")

fun JsonObject?.getText(): String? = this?.stringValue("text")

fun JsonObject?.setText(text: String?) {
    this?.setStringValue("text", text)
}

/** True when the object has no text or an empty one. */
val JsonObject?.isEmptyText: Boolean
    get() = getText().isNullOrEmpty()

fun JsonObject?.getUrl(): String? = this?.stringValue("url")

fun JsonObject?.setUrl(url: String?) {
    this?.setStringValue("url", url)
}

fun JsonObject?.getKey(): String? = this?.stringValue("key")

fun JsonObject?.setKey(key: String?) {
    this?.setStringValue("key", key)
}

fun JsonObject?.setValue(value: JsonElement?) {
    // Takes any element: object, array or primitive. A null value is stored as a JSON null, so the
    // key stays present.
    this?.add("value", value)
}

fun JsonObject?.getCount(): Int? = this?.getIntOrNull("count")

fun JsonObject?.getPosition(): Int? = this?.getIntOrNull("position")

/** The info text of a module or a gym section. */
fun JsonObject?.getInfo(): String? = this?.stringValue("info")

/** The info of a saboteur, which is a list of entries rather than a text. */
fun JsonObject?.getInfoItems(): JsonArray? = this?.getJsonItemList("info")

/** Local marker of the row kind in a list ("header", "post", "item", "comments"...). */
fun JsonObject?.getItemType(): String? = this?.stringValue("item_type")

fun JsonObject?.setItemType(type: String?) {
    this?.setStringValue("item_type", type)
}

/** The items of a page, or the entries of a saboteur section. */
fun JsonObject?.getItems(): JsonArray? = this?.getJsonItemList("items")

fun JsonObject?.setItems(items: JsonArray?) {
    // As with the other add-based setters, null leaves the key holding a JSON null instead of
    // removing it; getItems then reads null.
    this?.add("items", items)
}

fun JsonObject?.getElements(): JsonArray? = this?.getJsonItemList("elements")

fun JsonObject?.setElements(elements: JsonArray?) {
    this?.add("elements", elements)
}

/** The answered child elements of a reflection field. */
var JsonObject?.children: JsonArray? by JsonPref("children")

/**
 * Read-only here; setUserSettings writes under the same "data" key.
 */
val JsonObject?.data: JsonObject? by ObjectPref("data")

/**
 * A missing key reads as false, so an item the server leaves unmarked counts as not completed.
 */
fun JsonObject?.isCompleted(): Boolean = flag("completed")

fun JsonObject?.setCompleted(completed: Boolean) {
    // Writes an explicit false rather than removing the key; isCompleted reads both the same way.
    this?.addProperty("completed", completed)
}

fun JsonObject?.isStarted(): Boolean = flag("started")

fun JsonObject?.setStarted(started: Boolean) {
    this?.addProperty("started", started)
}

fun JsonObject?.isLocked(): Boolean = flag("locked")

fun JsonObject?.isHidden(): Boolean = flag("hidden")

fun JsonObject?.isOptional(): Boolean = flag("optional")

fun JsonObject?.getTimestamp(): Long? = this?.getLongOrNull("timestamp")

fun JsonObject?.setTimestamp(timestamp: Long?) {
    // A null timestamp is stored as a JSON null; getTimestamp reads it back as null, just as for a
    // missing key.
    this?.addProperty("timestamp", timestamp)
}

fun JsonObject?.getCreatedAt(): Long? = this?.getLongOrNull("created_at")

fun JsonObject?.setCreatedAt(createdAt: Long?) {
    this?.addProperty("created_at", createdAt)
}

var JsonObject?.updatedAt: Long? by LongPref("updated_at")

var JsonObject?.uuid: String? by JsonStringProperty("uuid")

/** A day as "yyyy-MM-dd". */
fun JsonObject?.getDate(): String? = this?.stringValue("date")

fun JsonObject?.setDate(date: String?) {
    this?.setStringValue("date", date)
}

/** The start of an item's day in ms, set when the day's items are scheduled. */
var JsonObject?.dayTime: Long? by LongPref("day_time")

/** Points, or PQ reps, counted for a log record or a summary entry. */
fun JsonObject?.getPoints(): Int? = this?.getIntOrNull("points")

fun JsonObject?.setPoints(points: Int?) {
    this?.addProperty("points", points)
}

fun JsonObject?.getStatus(): String? = this?.stringValue("status")

fun JsonObject?.getCode(): String? = this?.stringValue("code")

fun JsonObject?.setCode(code: String?) {
    this?.setStringValue("code", code)
}

fun JsonObject?.getContent(): JsonObject? = this?.getObjectOrNull("content")

fun JsonObject?.getSettings(): JsonObject? = this?.getObjectOrNull("settings")

var JsonObject?.total: Int? by IntPref("total")

/** Set while a request for this row (follow, join, comment) is in flight. */
fun JsonObject?.isPending(): Boolean = flag("pending")

fun JsonObject?.setPending(pending: Boolean) {
    // The flag lives in the row's own JSON and stays true until it is set back to false.
    this?.addProperty("pending", pending)
}

/** Set while a removal for this row (unfollow, leave) is in flight. */
fun JsonObject?.isLoading(): Boolean = flag("loading")

fun JsonObject?.setLoading(loading: Boolean) {
    // Like pending, it stays set until written back to false.
    this?.addProperty("loading", loading)
}

/** Null or blank next-page keys mean there is no next page. */
fun String?.toNextPage(): String? = takeUnless { it.isNullOrBlank() }

var JsonObject?.paging: JsonObject? by ObjectPref("pagination")

/**
 * May be blank as well as null; pass it through toNextPage before treating it as a next page.
 */
var JsonObject?.nextCursor: String? by JsonStringProperty("next_page")

/** How a push message wants to be shown; 3 toggles the module container. */
fun JsonObject?.getDisplayState(): Int? = this?.getIntOrNull("display_state")

/** The rendered HTML of a page's content. */
fun JsonObject?.toHtml(): String? = this?.stringValue("rendered")
