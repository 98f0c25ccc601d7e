package app.data.provider

import app.dataprovider.JsonPref
import app.dataprovider.JsonStringProperty
import app.dataprovider.ObjectPref
import app.dataprovider.flag
import app.dataprovider.getObjectOrNull
import app.dataprovider.setStringValue
import app.dataprovider.stringValue
import app.extras.date
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/* Users, profiles, the signed-in user's settings and their connection state. */

fun JsonObject?.getUser(): JsonObject? = this?.getObjectOrNull("user")

/**
 * A null user is stored as a JSON null; getUser then reads null.
 */
fun JsonObject?.setUser(user: JsonObject?) {
    this?.add("user", user)
}

/** The user a comment answers. */
fun JsonObject?.getReplyToUser(): JsonObject? = this?.getObjectOrNull("reply_to_user")

fun JsonObject?.setReplyToUser(user: JsonObject?) {
    this?.add("reply_to_user", user)
}

/** The user's id; user objects nested in posts and comments carry it as their own id. */
fun JsonObject?.getUserId(): String? = this?.stringValue("user_id") ?: id

/**
 * A user_id written here wins over the object's own id in getUserId.
 */
fun JsonObject?.setUserId(userId: String?) {
    this?.setStringValue("user_id", userId)
}

/**
 * The handle; displayName and fullName come from other keys.
 */
fun JsonObject?.getUserName(): String? = this?.stringValue("username")

fun JsonObject?.setUserName(userName: String?) {
    this?.setStringValue("username", userName)
}

/** The name to show; objects without a display name (groups, local copies) show their name. */
fun JsonObject?.displayName(): String? = this?.stringValue("display_name") ?: getName()

fun JsonObject?.getFirstName(): String? = this?.stringValue("first_name")

fun JsonObject?.getLastName(): String? = this?.stringValue("last_name")

/** First and last name joined by a space; null when both are missing. */
fun JsonObject?.fullName(): String? =
    listOfNotNull(getFirstName(), getLastName()).joinToString(" ").takeIf { it.isNotBlank() }

fun JsonObject?.getAvatarUrl(): String? = this?.stringValue("avatar_url")

fun JsonObject?.setAvatarUrl(avatarUrl: String?) {
    this?.setStringValue("avatar_url", avatarUrl)
}

/** The id of an uploaded avatar picture, sent to make it the profile's avatar. */
fun JsonObject?.setAvatarId(avatarId: String?) {
    this?.setStringValue("avatar_id", avatarId)
}

/** Sent once the user has agreed to the terms. */
fun JsonObject?.setTermsAccepted(accepted: Boolean) {
    this?.addProperty("terms_accepted", accepted)
}

fun JsonObject?.getBio(): String? = this?.stringValue("bio")

fun JsonObject?.getWebsite(): String? = this?.stringValue("website")

fun JsonObject?.getProfile(): JsonObject? = this?.getObjectOrNull("profile")

fun JsonObject?.isPrivate(): Boolean = flag("private")

/** Set on the profile that belongs to the signed-in user. */
fun JsonObject?.isCurrentUser(): Boolean = flag("is_current_user")

fun JsonObject?.setCurrentUser(currentUser: Boolean) {
    this?.addProperty("is_current_user", currentUser)
}

fun JsonObject?.canCreatePost(): Boolean = flag("can_create_post")

fun JsonObject?.isFollowing(): Boolean = flag("is_following")

fun JsonObject?.setFollowing(following: Boolean) {
    // Leaves follow_requested alone, so hasFollowState stays true while that flag is still set.
    this?.addProperty("is_following", following)
}

fun JsonObject?.isFollowRequested(): Boolean = flag("follow_requested")

fun JsonObject?.setFollowRequested(requested: Boolean) {
    // Leaves is_following alone, so clearing a request does not end a follow.
    this?.addProperty("follow_requested", requested)
}

/** Following, or a follow request sent and not yet answered: the user holds a follow state. */
fun JsonObject?.hasFollowState(): Boolean = isFollowing() || isFollowRequested()

/** An incoming follow request the user can accept. */
fun JsonObject?.canAcceptRequest(): Boolean = flag("can_accept_request")

fun JsonObject?.setConnected(connected: Boolean) {
    this?.addProperty("connected", connected)
}

fun JsonObject?.isNotificationsMuted(): Boolean = flag("notifications_muted")

fun JsonObject?.setNotificationsEnabled(enabled: Boolean) {
    // The key stores the opposite: enabling writes notifications_muted as false.
    this?.addProperty("notifications_muted", !enabled)
}

fun JsonObject?.firstTopSaboteur(): String? = this?.stringValue("first_saboteur")

fun JsonObject?.secondTopSaboteur(): String? = this?.stringValue("second_saboteur")

fun JsonObject?.getNotificationTag(): String? = this?.stringValue("notification_tag")

fun JsonObject?.getFeatures(): JsonObject? = this?.getObjectOrNull("features")

/** Whether the user shares their data with the coach. */
fun JsonObject?.isDataShared(): Boolean = flag("share_data")

fun JsonObject?.setDataShared(shared: Boolean) {
    this?.addProperty("share_data", shared)
}

fun JsonObject?.setUserSettings(settings: JsonObject?) {
    // Writes under "data", the key the data property reads.
    this?.add("data", settings)
}

fun JsonObject?.getPushNotifications(): JsonObject? = this?.getObjectOrNull("push_notifications")

/** Push setting: the focus of the day reminder. */
fun JsonObject?.getAudio(): Boolean = flag("audio")

fun JsonObject?.getAudioReminderTime(): String? = this?.stringValue("audio_reminder_time")

/**
 * Push setting flags read a missing key as false, so a setting the server leaves out shows as off.
 */
fun JsonObject?.getChallenge(): Boolean = flag("challenge")

fun JsonObject?.getExpiration(): Boolean = flag("expiration")

fun JsonObject?.getReflections(): Boolean = flag("reflections")

fun JsonObject?.getCommunity(): Boolean = flag("community")

val JsonObject?.coachingEnabled: Boolean
    get() = flag("coaching_enabled")

fun JsonObject?.isProfileComplete(): Boolean = flag("profile_complete")

/** The schedule streams of the profile. */
val JsonObject?.streams: JsonArray? by JsonPref("streams")

/** "HH:mm" */
val JsonObject?.challengeStartTime: String? by JsonStringProperty("challenge_start_time")

/** "HH:mm" */
val JsonObject?.reflectionTime: String? by JsonStringProperty("reflection_time")

var JsonObject?.accessToken: String? by JsonStringProperty("access_token")

var JsonObject?.refreshToken: String? by JsonStringProperty("refresh_token")

fun JsonObject?.setEmail(email: String?) {
    this?.setStringValue("email", email)
}

fun JsonObject?.setPassword(password: String?) {
    this?.setStringValue("password", password)
}

fun JsonObject?.setToken(token: String?) {
    // The key is "token", separate from access_token and refresh_token.
    this?.setStringValue("token", token)
}

fun JsonObject?.setChatName(chatName: String?) {
    this?.setStringValue("chat_name", chatName)
}

fun JsonObject?.setPlatform(platform: String?) {
    this?.setStringValue("platform", platform)
}

val JsonObject?.subscription: JsonObject? by ObjectPref("subscription")

/**
 * Writable, unlike subscription, which is read-only here.
 */
var JsonObject?.subscriptionInfo: JsonObject? by ObjectPref("subscription_info")

/**
 * Raw "yyyy-MM-dd" text; endLong gives the same day in ms.
 */
val JsonObject?.end: String? by JsonStringProperty("end")

/** The "start" day ("yyyy-MM-dd") in ms, or null when missing or unreadable. */
val JsonObject?.startLong: Long?
    get() = this?.stringValue("start")?.date?.time

/** The "end" day ("yyyy-MM-dd") in ms, or null when missing or unreadable. */
val JsonObject?.endLong: Long?
    get() = end?.date?.time

/** The schedule stream of the user's days. */
fun dayStream(streams: JsonArray?): JsonObject? =
    streams?.firstOrNull { it.isJsonObject }?.asJsonObject
