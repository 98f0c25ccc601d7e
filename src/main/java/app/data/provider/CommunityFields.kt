package app.data.provider

import app.dataprovider.BooleanPref
import app.dataprovider.JsonPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.ObjectPref
import app.dataprovider.flag
import app.dataprovider.getIntOrNull
import app.dataprovider.getJsonItemList
import app.dataprovider.getObjectOrNull
import app.dataprovider.setStringValue
import app.dataprovider.stringValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/* Posts, comments, groups, notifications and search rows of the community. */

fun JsonObject?.getGroup(): JsonObject? = this?.getObjectOrNull("group")

fun JsonObject?.isLiked(): Boolean = flag("liked")

fun JsonObject?.setLiked(liked: Boolean) {
    // Writes an explicit boolean; isLiked also reads a missing key as false.
    this?.addProperty("liked", liked)
}

fun JsonObject?.getLikeCount(): Int? = this?.getIntOrNull("likes_count")

fun JsonObject?.setLikeCount(count: Int?) {
    // A null count is stored as a JSON null, and getLikeCount reads it back as null, not zero.
    this?.addProperty("likes_count", count)
}

fun JsonObject?.getCommentCount(): Int? = this?.getIntOrNull("comments_count")

fun JsonObject?.setCommentCount(count: Int?) {
    // Same as the like count: null stays a JSON null, not zero.
    this?.addProperty("comments_count", count)
}

/** The comments of a feed post, newest first. */
var JsonObject?.comments: JsonArray? by JsonPref("comments")

val JsonObject?.hasReplies: Boolean by BooleanPref("has_replies")

fun JsonObject?.setParentId(parentId: String?) {
    this?.setStringValue("parent_id", parentId)
}

/** The id a locally added comment keeps until the server copy replaces it. */
fun JsonObject?.getLocalId(): String? = this?.stringValue("local_id")

fun JsonObject?.setLocalId(localId: String?) {
    this?.setStringValue("local_id", localId)
}

fun JsonObject?.getMedia(): JsonArray? = this?.getJsonItemList("media")

fun JsonObject?.setAttachments(attachments: JsonArray?) {
    // Written under "attachments" while getMedia reads "media", so getMedia does not read back a
    // value set here.
    this?.add("attachments", attachments)
}

fun JsonObject?.setRead(read: Boolean) {
    this?.addProperty("read", read)
}

val JsonObject?.isMediaUploaded: Boolean by BooleanPref("is_media_uploaded")

val JsonObject?.mediaUrls: JsonArray? by JsonPref("media_urls")

/** Local path of a picked file until it is uploaded. */
var JsonObject?.filePath: String? by JsonStringProperty("file_path")

var JsonObject?.contentType: String? by JsonStringProperty("content_type")

var JsonObject?.fileName: String? by JsonStringProperty("file_name")

fun JsonObject?.setVisibleState(visible: Boolean) {
    this?.addProperty("visible", visible)
}

val JsonObject?.notification: JsonObject? by ObjectPref("notification")

/** The text of a notification row, or the message of an error body. */
val JsonObject?.messageText: String? by JsonStringProperty("message")

val JsonObject?.mediaUrl: String? by JsonStringProperty("media_url")

var JsonObject?.postId: String? by JsonStringProperty("post_id")

fun JsonObject?.getQueryText(): String? = this?.stringValue("query")

fun JsonObject?.isMember(): Boolean = flag("is_member")

fun JsonObject?.setMember(member: Boolean) {
    // Changes only the flag; participants_count is left as it was.
    this?.addProperty("is_member", member)
}

fun JsonObject?.isJoinActionHidden(): Boolean = flag("join_action_hidden")

fun JsonObject?.isPostingDisabled(): Boolean = flag("posting_disabled")

/**
 * Null when the key is missing; callers that show a number must pick their own default.
 */
fun JsonObject?.participantCount(): Int? = this?.getIntOrNull("participants_count")

fun JsonObject?.postsCount(): Int? = this?.getIntOrNull("posts_count")

/** The details of an error body. */
fun JsonObject?.errorDetails(): JsonObject? = this?.getObjectOrNull("details")

/** When a refused request may be made again (epoch ms), in the details of a BR016 error. */
fun JsonObject?.retryAt(): com.google.gson.JsonElement? = this?.get("retry_at")

/** The group categories, wrapped in an object. */
var JsonObject?.categories: JsonArray? by JsonPref("categories")
