package app.dataprovider

import app.data.provider.audio
import app.data.provider.comments
import app.data.provider.data
import app.data.provider.dayDate
import app.data.provider.displayName
import app.data.provider.filePath
import app.data.provider.firstTopSaboteur
import app.data.provider.getAvatarUrl
import app.data.provider.getBody
import app.data.provider.getChallenges
import app.data.provider.getDescription
import app.data.provider.getDisplayState
import app.data.provider.getDuration
import app.data.provider.getDurationM
import app.data.provider.getElements
import app.data.provider.getFeatures
import app.data.provider.getFirstName
import app.data.provider.getFocus
import app.data.provider.getGroup
import app.data.provider.getItemType
import app.data.provider.getItems
import app.data.provider.getKey
import app.data.provider.getLastName
import app.data.provider.getModule
import app.data.provider.getName
import app.data.provider.getProgressList
import app.data.provider.getProgressPercent
import app.data.provider.getSaboteursAssessment
import app.data.provider.getScore
import app.data.provider.getSubComponents
import app.data.provider.getSubtitle
import app.data.provider.getTimestamp
import app.data.provider.getTitle
import app.data.provider.getType
import app.data.provider.getUrl
import app.data.provider.getUser
import app.data.provider.getUserName
import app.data.provider.hasDuration
import app.data.provider.hint
import app.data.provider.id
import app.data.provider.isCompleted
import app.data.provider.isHidden
import app.data.provider.isKeepProgress
import app.data.provider.isLocked
import app.data.provider.isStarted
import app.data.provider.isOptional
import app.data.provider.levelName
import app.data.provider.levelProgress
import app.data.provider.link
import app.data.provider.parseAudioItem
import app.data.provider.postId
import app.data.provider.powerPoints
import app.data.provider.pqReps
import app.data.provider.rewarded
import app.data.provider.challengesCompleted
import app.data.provider.secondTopSaboteur
import app.data.provider.setCompleted
import app.data.provider.setDataShared
import app.data.provider.setFallbackModuleData
import app.data.provider.setItemType
import app.data.provider.setItems
import app.data.provider.setKey
import app.data.provider.setSubtitle
import app.data.provider.setTimestamp
import app.data.provider.setTitle
import app.data.provider.setUrl
import app.data.provider.answer
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The JSON accessors in the form of static calls, `AudioItemHelpers.getTitle(item)`. Each one
 * reads or writes the same key as the accessor of the same meaning in app.data.provider.
 */
object AudioItemHelpers {

    /** The app's one Gson instance. */
    val gson: Gson = app.data.provider.gson

    /**
     * Goes through parseAudioItem, the same parser UserPrefs uses for its cached JSON, so items
     * from either place read alike.
     */
    fun fromJson(json: String): JsonObject? = json.parseAudioItem()

    /** A number, or a string holding one; anything else gives null. */
    fun asNumber(value: JsonElement?): Number? =
        value?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.takeIf { it.isNumber || it.isString }?.asNumber

    fun getId(item: JsonObject?): String? = item.id

    fun getTitle(item: JsonObject?): String? = item.getTitle()

    fun setTitle(item: JsonObject?, title: String?) = item.setTitle(title)

    fun getSubtitle(item: JsonObject?): String? = item.getSubtitle()

    fun setSubtitle(item: JsonObject?, subtitle: String?) = item.setSubtitle(subtitle)

    fun getDescription(item: JsonObject?): String? = item.getDescription()

    fun getName(item: JsonObject?): String? = item.getName()

    fun getType(item: JsonObject?): String? = item.getType()

    fun getBody(item: JsonObject?): String? = item.getBody()

    fun getUrl(item: JsonObject?): String? = item.getUrl()

    fun setUrl(item: JsonObject?, url: String?) = item.setUrl(url)

    fun getLink(item: JsonObject?): String? = item.link

    fun getData(item: JsonObject?): JsonObject? = item.data

    /** The exercise settings of a gym or module audio item (reps per set, sets, speed). */
    fun getComponent(item: JsonObject?): JsonObject? = item?.getObjectOrNull("component")

    /** The video of a video component's data. */
    fun getVideo(item: JsonObject?): JsonObject? = item?.getObjectOrNull("video")

    /**
     * Like every flag read here, a null item, a missing key and a JSON null all give false.
     */
    fun isDownloaded(item: JsonObject?): Boolean = item.flag("downloaded")

    fun getDuration(item: JsonObject?): Int? = item.getDuration()

    fun getDurationM(item: JsonObject?): Int? = item.getDurationM()

    fun hasDuration(item: JsonObject?): Boolean = item.hasDuration()

    fun isKeepProgress(item: JsonObject?): Boolean = item.isKeepProgress()

    /**
     * A missing change_speed key reads as false, so the speed stays fixed unless the item allows a
     * change.
     */
    fun isSpeedChangeable(item: JsonObject?): Boolean = item.flag("change_speed")

    /**
     * asInt truncates a fraction (12.7 gives 12), and a string that is not a whole number throws
     * instead of giving null.
     */
    fun getRepsPerMinute(item: JsonObject?): Int? = item?.getIntOrNull("reps_per_minute")

    fun getRepsPerSet(item: JsonObject?): Int? = item?.getIntOrNull("reps_per_set")

    fun getSetsCount(item: JsonObject?): Int? = item?.getIntOrNull("sets")

    /** The PQ reps an item gives, or a result reports. */
    fun getRepsTarget(item: JsonObject?): Int? = item.pqReps

    /**
     * Null rather than 0 when the key is absent, so callers can tell "no bonus" from a bonus of
     * zero.
     */
    fun getBonusRepsCount(item: JsonObject?): Int? = item?.getIntOrNull("bonus_pq_reps")

    fun getAudio(item: JsonObject?): JsonObject? = item.audio()

    fun getMainItem(day: JsonObject?): JsonObject? = day.getFocus()

    fun getChallenges(day: JsonObject?): JsonArray? = day.getChallenges()

    /** Keeps [pendingDay] in [day] for when the day has nothing to catch up on. */
    fun applyPendingDay(day: JsonObject, pendingDay: JsonObject?) = day.setFallbackModuleData(pendingDay)

    fun getDayDate(item: JsonObject?): String? = item.dayDate

    /** Whether the user is coached, as the body of a subscription error tells. */
    fun isCoached(item: JsonObject?): Boolean = item.flag("coached")

    fun getUser(item: JsonObject?): JsonObject? = item.getUser()

    fun getUserName(user: JsonObject?): String? = user.getUserName()

    fun getDisplayName(user: JsonObject?): String? = user.displayName()

    fun getGroup(item: JsonObject?): JsonObject? = item.getGroup()

    fun getComments(post: JsonObject?): JsonArray? = post.comments

    /**
     * A missing can_edit or can_delete key reads as false, so editing and deleting stay off unless
     * the item grants them.
     */
    fun canEdit(item: JsonObject?): Boolean = item.flag("can_edit")

    fun canDelete(item: JsonObject?): Boolean = item.flag("can_delete")

    fun getItemType(item: JsonObject?): String? = item.getItemType()

    fun setItemType(item: JsonObject?, type: String?) = item.setItemType(type)

    fun getItemList(item: JsonObject?): JsonArray? = item.getItems()

    fun setItemList(item: JsonObject?, items: JsonArray?) = item.setItems(items)

    fun getModule(item: JsonObject?): JsonObject? = item.getModule()

    fun getLessons(item: JsonObject?): JsonArray? = item.getProgressList()

    fun hasDashboard(module: JsonObject?): Boolean = module.flag("dashboard")

    fun hasProgress(module: JsonObject?): Boolean = module.flag("show_progress")

    /**
     * A numeric label comes back as its text (42 gives "42"), and an object value throws.
     */
    fun getProgressLabel(progress: JsonObject?): String? = progress?.stringValue("label")

    fun getProgressPercent(progress: JsonObject?): Int? = progress.getProgressPercent()

    fun getTimestamp(item: JsonObject?): Long? = item.getTimestamp()

    fun setTimestamp(item: JsonObject?, timestamp: Long?) = item.setTimestamp(timestamp)

    fun getProgressId(item: JsonObject?): String? = item?.stringValue("progress_id")

    fun setProgressId(item: JsonObject?, progressId: String?) {
        // A null progressId is stored as a JSON null, which getProgressId reads back as null, the
        // same as a missing key.
        item?.setStringValue("progress_id", progressId)
    }

    fun isLocked(item: JsonObject?): Boolean = item.isLocked()

    fun isOptional(item: JsonObject?): Boolean = item.isOptional()

    fun isCompleted(item: JsonObject?): Boolean = item.isCompleted()

    fun setCompleted(item: JsonObject?, completed: Boolean) = item.setCompleted(completed)

    fun isHidden(item: JsonObject?): Boolean = item.isHidden()

    fun getDisplayState(item: JsonObject?): Int? = item.getDisplayState()

    /** Submit is offered once the item was listened to (started). */
    fun isActionEnabled(item: JsonObject?): Boolean = item.isStarted()

    fun getHint(item: JsonObject?): String? = item.hint

    /**
     * True for any non-null hint, whatever its text.
     */
    fun hasHint(item: JsonObject?): Boolean = item.hint != null

    fun getAnswer(item: JsonObject?): String? = item.answer

    fun setAnswer(item: JsonObject?, answer: String?) {
        item.answer = answer
    }

    fun hasAnswer(item: JsonObject?): Boolean = item.answer != null

    fun getKey(item: JsonObject?): String? = item.getKey()

    fun setKey(item: JsonObject?, key: String?) = item.setKey(key)

    /** The element of a reflection result that holds the saved answers. */
    fun findModuleElement(result: JsonObject?): JsonObject? = result?.getObjectOrNull("module_element")

    /** The root element of a grouped multi-select result. */
    fun getRootItem(result: JsonObject?): JsonObject? = result?.getObjectOrNull("root_item")

    fun getElements(item: JsonObject?): JsonArray? = item.getElements()

    fun getSubComponents(item: JsonObject?): JsonArray? = item.getSubComponents()

    fun getFeatures(profile: JsonObject?): JsonObject? = profile.getFeatures()

    /**
     * With no features object, or no key for a feature, that feature reads as off.
     */
    fun isSaboteursEnabled(features: JsonObject?): Boolean = features.flag("saboteurs")

    fun isSageEnabled(features: JsonObject?): Boolean = features.flag("sage")

    fun hasNewFeed(features: JsonObject?): Boolean = features.flag("new_feed")

    fun getFirstName(profile: JsonObject?): String? = profile.getFirstName()

    fun getLastName(profile: JsonObject?): String? = profile.getLastName()

    fun getAvatarUrl(profile: JsonObject?): String? = profile.getAvatarUrl()

    fun firstSaboteurKeyOf(user: JsonObject?): String? = user.firstTopSaboteur()

    fun secondSaboteurKeyOf(user: JsonObject?): String? = user.secondTopSaboteur()

    fun assessmentKeyOf(user: JsonObject?): JsonObject? = user.getSaboteursAssessment()

    fun getScore(assessment: JsonObject?, saboteur: String): Float? = assessment.getScore(saboteur)

    fun getLevelTitle(power: JsonObject?): String? = power.levelName

    fun progressOf(power: JsonObject?): Float? = power.levelProgress

    fun getPowerPoints(power: JsonObject?): Float? = power.powerPoints

    /** true when the result was rewarded, null otherwise. */
    fun getReward(result: JsonObject?): Boolean? = result.rewarded.takeIf { it }

    /**
     * Null when the result has no such count, not 0.
     */
    fun getRewardDetails(result: JsonObject?): Int? = result.challengesCompleted

    fun hasBonus(result: JsonObject?): Boolean = result.flag("bonus")

    fun hasUnseen(notifications: JsonObject?): Boolean = notifications.flag("has_unseen")

    /** setUnseen(item, false) clears what hasUnseen reports. */
    fun setUnseen(notifications: JsonObject?, unseen: Boolean) {
        // Writes the key instead of removing it; both false and a missing key make hasUnseen
        // false. A null object is left as it is.
        notifications?.addProperty("has_unseen", unseen)
    }

    fun setShareDataFlag(settings: JsonObject?, shared: Boolean) = settings.setDataShared(shared)

    fun setFilePath(item: JsonObject?, path: String?) {
        item.filePath = path
    }

    fun setPostId(item: JsonObject?, postId: String?) {
        item.postId = postId
    }

    fun setItemProgress(item: JsonObject?, progress: Int) {
        // Replaces any progress value already on the item; a null item is left as it is.
        item?.addProperty("progress", progress)
    }

    fun getUploadUrl(avatar: JsonObject?): String? = avatar?.stringValue("upload_url")

    fun getAvatarId(avatar: JsonObject?): String? = avatar?.stringValue("avatar_id")
}
