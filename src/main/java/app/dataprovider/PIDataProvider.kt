/*
 * Connects the app's screens to two stores: a local database (`localStore`) and a remote API
 * (`remoteApi`). User prefs and settings are injected through Koin. Reads usually try the local
 * cache first and fall back to the network, saving what comes back. Writes such as rep logs, power
 * points, focuses, challenges, reflections and catch-ups are stored locally, uploaded when
 * possible, and otherwise left pending for `syncAll` or `getDay` to upload later. Most public
 * calls go through `runSafely`, which requires a session and passes every failure through
 * `handleAlert` before rethrowing. Each state change is announced with
 * `JsonConverter.broadcastDataChange` under a data-type key so that observers can reload.
 */
package app.dataprovider

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.api.ApiClient
import app.api.ApiException
import app.data.provider.*
import app.extras.DateUtils
import app.extras.DayDateFormat
import app.extras.challengeId
import app.extras.comment
import app.extras.commentId
import app.extras.communityAction
import app.extras.dayString
import app.extras.dayId
import app.extras.groupId
import app.extras.isLiked
import app.extras.moduleId
import app.extras.modulesAction
import app.extras.postId
import app.extras.progressObject
import app.extras.userId
import app.extras.toJsonObjectList
import app.settings.AppSettings
import app.userprefs.UserPrefs
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zenrivel.dataprovider.local.Element
import com.zenrivel.dataprovider.local.LocalDataProvider
import com.zenrivel.dataprovider.local.ScheduledDay
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.mariuszgromada.math.mxparser.Argument
import org.mariuszgromada.math.mxparser.Expression
import org.mariuszgromada.math.mxparser.Function
import java.io.File
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * `context` is used for the local store singleton and for every broadcast. `versionName` only
 * reaches the `ApiClient`. `KoinComponent` is what lets the `by inject()` delegates below resolve.
 */
class PIDataProvider(private val context: Context, versionName: String) : KoinComponent {

    companion object {
        private val TAG = PIDataProvider::class.java.simpleName
        /**
         * Formats UTC instants with a literal Z suffix. Only `syncSince` uses it, to build the
         * `since` parameter for paged rep-log downloads.
         */
        private val utcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        /**
         * Uses the device's default time zone, so a parsed "yyyy-MM-dd" day gives local midnight
         * in millis. The scheduling helpers add time-of-day offsets to that base.
         */
        private val dayDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    /**
     * Lazy Koin delegate. It is first resolved when `remoteApi` is initialised, two lines below,
     * because property initialisers run in declaration order.
     */
    private val userPrefs: UserPrefs by inject()
    private val config: AppSettings by inject()
    private val localStore = LocalDataProvider.getInstance(context)
    /**
     * The client receives `userPrefs`, so it must be declared after `userPrefs`; reordering these
     * properties would read an uninitialised delegate.
     */
    private val remoteApi = ApiClient(userPrefs, versionName)

    /**
     * Wraps the public `getDay` and swallows every `Throwable`, including the `BR009`/`BR006`
     * rejections it throws. Because `getDay` runs inside `runSafely`, a handled alert code can
     * still clear local data before the null is returned.
     */
    private fun getDayOrNull(key: String): JsonObject? {
        return try {
            getDay(key)
        } catch (t: Throwable) {
            null
        }
    }

    // Uploads the files attached to a freshly created post, then publishes it.
    private fun uploadPostMedia(post: JsonObject, attachments: ArrayList<JsonObject>?) {
        // A post already marked as uploaded is neither re-uploaded nor published again.
        if (post.isMediaUploaded) {
            return
        }
        // Media URLs are paired with attachments by position. The attachment list needs an entry
        // for every URL index, otherwise the indexing throws and the post is not published.
        post.mediaUrls?.forEachIndexed { index, mediaElement ->
            if (attachments != null) {
                val attachment = attachments[index]
                val path = attachment.filePath
                val type = attachment.getType()
                val url = mediaElement.asString
                // Entries with an empty URL, or an attachment lacking a file path or type, are
                // skipped silently, and the rest still upload.
                if (!url.isNullOrEmpty() && path != null && type != null) {
                    remoteApi.uploadFile(mediaElement.asString, File(path), type)
                }
            }
        }
        // Publishing happens only after the loop. Any upload exception leaves the post
        // unpublished.
        post.id?.let { remoteApi.publishPost(it) }
    }

    /**
     * Cache first: the stored gym array is returned if present; otherwise it is fetched and saved.
     * Runs inside `runSafely`, so it throws without a session.
     */
    private fun getGymData(): JsonArray? = runSafely {
        localStore.getGym() ?: remoteApi.getGym()?.also { localStore.saveGym(it) }
    }

    /**
     * Writes the updated power entry for `targetAction` into `result`. Non-positive increments are
     * ignored. "all_sage_power" recurses with a fifth of the increment into each of the five named
     * powers; for example 10 becomes 2 each.
     */
    private fun setGymFlagsInternal(result: JsonObject, targetAction: String, increment: Float) {
        if (increment > 0) {
            when (targetAction) {
                "all_sage_power" -> {
                    val share = increment / 5
                    setGymFlagsInternal(result, "explore", share)
                    setGymFlagsInternal(result, "innovate", share)
                    setGymFlagsInternal(result, "activate", share)
                    setGymFlagsInternal(result, "empathize", share)
                    setGymFlagsInternal(result, "navigate", share)
                }
                else -> {
                    // Rebuilds the full power map from prefs on every call, so the all_sage_power
                    // branch computes it five times.
                    val dayStatus = getPowerMap()
                    // The base is read from a "target" member of `result`, not from the map entry.
                    // A missing member counts as 0.
                    val current = result.get("target")?.asJsonObject.powerPoints ?: 0f
                    val power = dayStatus[targetAction]?.let { it2 ->
                        it2.powerPoints = current + increment
                        it2
                    }
                    // If the map has no entry for `targetAction`, `power` is null and Gson stores
                    // a JSON null under that key.
                    result.add(targetAction, power)
                }
            }
        }
    }

    /**
     * Finds the highest level whose `minPoints` is at or below `value` by scanning from the top
     * down. It sets the level index, name and progress toward the next level. Example with
     * `minPoints` [0, 100, 250]: value 160 gives level 1 and progress (160-100)/(250-100) = 0.4;
     * value 300 gives level 2 and progress 1. An empty table, or a value below every threshold,
     * leaves `item` untouched.
     */
    private fun applyPowerScore(item: JsonObject, value: Float, scoring: JsonArray) {
        val size = scoring.size()
        if (size > 0) {
            val last = size - 1
            for (index in last downTo 0) {
                val currentElement = scoring.get(index).asJsonObject
                if (value >= (currentElement.minPoints ?: 0)) {
                    if (index == last) {
                        item.levelProgress = 1f
                    } else {
                        val nextElement = scoring.get(index + 1)?.asJsonObject
                        val progressWithinLevel = value - (currentElement.minPoints ?: 0)
                        val levelRange = (nextElement.minPoints ?: 0) - (currentElement.minPoints ?: 0)
                        // Two levels with equal thresholds would divide by zero, so progress is
                        // set to 0 instead.
                        if (levelRange > 0) {
                            item.levelProgress = progressWithinLevel / levelRange
                        } else {
                            item.levelProgress = 0f
                        }
                    }
                    item.levelName = currentElement?.getName()
                    item.level = index
                    return
                }
            }
        }
    }

    private fun handleAlert(t: Throwable, debugPi401: Boolean = true): Boolean {
        if (t is ApiException) {
            when (t.code) {
                "BR025" -> {
                    JsonConverter.broadcastDataChange(context, "version_not_supported")
                    return true
                }
                "FB001", "FB003", "FB005", "NF001" -> {
                    if (debugPi401) {
                        clearLocalData(false)
                        JsonConverter.broadcastDataChange(context, "data_removed")
                    }
                    return true
                }
            }
        }
        return false
    }

    private fun buildStatistics(): MusclePlotData {
        // The configured muscle formula becomes an mxparser function of `pq_reps`. `evaluate`
        // converts an integer rep count to float and runs it through `MuscleFormulaEvaluator`.
        val function = Function("f(pq_reps) = " + config.muscleFormula)
        val evaluate = { reps: Int -> MuscleFormulaEvaluator(function).evaluate(reps.toFloat()) }

        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Without a stored start date, "now" is used as the start, which makes `totalDays` 0.
        val pqStartDate = userPrefs.startDate?.let { format.parse(it)?.time } ?: System.currentTimeMillis()
        // Whole days elapsed since the start date; 86400000 ms is one day. Without a start date
        // this is 0, and the single day-0 point is placed at x = 0.
        val totalDays = (System.currentTimeMillis() - pqStartDate) / 86400000L
        // Weekly mode starts at 13 days. That guarantees `totalDaysWeeks` is at least 1, so
        // `plotByWeeks` never divides by zero. Example: 20 days gives 2 weeks, in weekly mode.
        val totalDaysWeeks = totalDays / 7
        val useWeeks = totalDays >= 13

        // Produces `totalDays`+1 points with x normalised to 0..1. Example: `totalDays` 4 and 10
        // reps/day give x 0, 0.25 … 1 and y values evaluate(0), evaluate(10) … evaluate(40).
        fun plotByDays(repsPerDay: Float): ArrayList<Pair<Float, Float>> {
            val points = ArrayList<Pair<Float, Float>>()
            for (day in 0..totalDays) {
                points.add(Pair(day.toFloat() / maxOf(totalDays, 1L), evaluate((day * repsPerDay).toInt())))
            }
            return points
        }

        // One point per whole week, week 0 through `totalDaysWeeks`, with x = week /
        // `totalDaysWeeks`.
        fun plotByWeeks(repsPerWeek: Float): ArrayList<Pair<Float, Float>> {
            val points = ArrayList<Pair<Float, Float>>()
            for (week in 0..totalDaysWeeks) {
                points.add(Pair(week.toFloat() / totalDaysWeeks, evaluate((week * repsPerWeek).toInt())))
            }
            return points
        }

        // The power reference curve assumes the full daily target and the muscle curve assumes
        // half. Example in weekly mode with `dailyTarget` 20: 140 reps/week versus 70.
        val powerMinPoints = if (useWeeks) plotByWeeks(config.dailyTarget * 7 / 1.0f)
        else plotByDays(config.dailyTarget / 1.0f)
        val muscleMinPoints = if (useWeeks) plotByWeeks(config.dailyTarget * 7 / 2.0f)
        else plotByDays(config.dailyTarget / 2.0f)
        val musclePoints: ArrayList<Pair<Float, Float>> = ArrayList()
        val rawLogs = localStore.pqRepsHistory
        // Unlike `pqStartDate`, a missing start date gives 0 here, and the actual-progress curve
        // below is then left empty.
        var millisSinceStart = userPrefs.startDate?.let { format.parse(it)?.time } ?: 0L
        val currentTime = System.currentTimeMillis()
        // Uses the same denominator as the reference curves, so all three series share the 0..1 x
        // axis.
        val scale = if (useWeeks) totalDaysWeeks else maxOf(totalDays, 1L)
        if (millisSinceStart > 0L) {
            var z = 0
            var totalRepsForGraph = 0
            do {
                val dayOfRec = format.format(Date(millisSinceStart))
                val existingRecord = rawLogs.firstOrNull { it.date == dayOfRec }
                // A day's reps are capped at `dailyMax`, and days with no record add 0. Example:
                // `dailyMax` 50 and a logged 80 count as 50. The running total is cumulative from
                // the start date.
                val dayReps = if (existingRecord != null) {
                    val reps = existingRecord.pqReps
                    if (reps > config.dailyMax) {
                        config.dailyMax
                    } else reps
                } else null
                totalRepsForGraph += dayReps ?: 0
                if (useWeeks) {
                    val week = z / 7
                    // In weekly mode a point is added only on the last day of each 7-day block, or
                    // on the final day before now. Example: at z=6, week 0 differs from 7/7=1, so
                    // the total for days 0–6 is plotted at x=0.
                    if (week != (z + 1) / 7 || millisSinceStart + 86400000L > currentTime) {
                        musclePoints.add(Pair(week.toFloat() / scale, evaluate(totalRepsForGraph)))
                    }
                } else {
                    musclePoints.add(Pair(z.toFloat() / scale, evaluate(totalRepsForGraph)))
                }
                z++
                millisSinceStart += 86400000L
            } while (millisSinceStart <= currentTime)
        }

        // The first value counts days inclusively, so day 0 alone reports 1.
        return MusclePlotData(totalDays.toInt() + 1, powerMinPoints, muscleMinPoints, musclePoints)
    }

    /**
     * `totalDays` here is a day key. The remote fetch is attempted only for its error handling.
     * `BR006` with a body stores that day's status and pause-day data. Other API errors go to
     * `handleAlert`, and non-API errors are ignored. The result comes from the local store either
     * way; `fromApi` = false skips the network.
     */
    private fun loadDay(totalDays: String, fromApi: Boolean = true): JsonObject? {
        if (fromApi) {
            try {
                remoteApi.getDay(totalDays)
            } catch (t: Throwable) {
                if (t is ApiException) {
                    if (t.code == "BR006") {
                        t.response?.let { dayData ->
                            localStore.setDayStatus(totalDays, dayData.dayStatus)
                            localStore.savePauseDay(dayData)
                        }
                    } else {
                        handleAlert(t)
                    }
                }
            }
        }
        return localStore.getDay(totalDays)
    }

    private fun refreshCurrentDay() {
        // Walks the day-event pages recursively, one call level per page. Stored days are cleared
        // only when the first page (null cursor) actually has items, so an empty first page keeps
        // the old data.
        fun processItem(cursor: String?) {
            val item = remoteApi.getDayEvents(cursor)

            item.getItems()?.let {
                if (cursor == null) {
                    localStore.clearDays()
                }
                localStore.saveDays(it)
            }

            item.paging.nextCursor?.let { processItem(it) }
        }

        processItem(null)
    }

    /**
     * Without a session, either throws a 403 `FB001` `ApiException` or returns false, depending on
     * `throwIfDenied`.
     */
    private fun ensureAccess(throwIfDenied: Boolean): Boolean {
        if (!userPrefs.hasSession()) {
            if (throwIfDenied) {
                throw ApiException(403, "FB001", null, null)
            }
            return false
        }
        return true
    }

    /**
     * Each catch-up is uploaded and then re-saved with the pending flag false. If an upload
     * throws, the loop stops: earlier items are already marked and later ones stay pending.
     */
    private fun uploadPendingLogs() {
        ensureAccess(true)
        localStore.getPendingCatchUps()?.forEach {
            remoteApi.uploadCatchUp(it.date, it.caughtUpAt, it.target)
            localStore.setCatchUp(it.date, it.target, it.caughtUpAt, false)
        }
    }

    /**
     * Checks for a session before running `block`, throwing `FB003` if there is none. Every
     * `Exception` then goes through `handleAlert`, which can wipe data, and is rethrown unchanged.
     * Nested calls (for example `getDay` inside `getReflection`) may run `handleAlert` at each
     * level.
     */
    private fun <R> runSafely(block: () -> R): R {
        try {
            if (!userPrefs.hasSession()) {
                throw ApiException(401, "FB003", "Invalid Access Token", null)
            }
            return block()
        } catch (e: Exception) {
            handleAlert(e)
            throw e
        }
    }

    /**
     * Uploads pending challenges and marks each synced in turn. The first failure stops the loop
     * and leaves the remaining challenges pending.
     */
    private fun uploadPendingSessions() {
        ensureAccess(true)
        localStore.getPendingChallenges()?.forEach {
            remoteApi.uploadChallenge(it.date, it.id, it.startedAt, it.completedAt)
            localStore.markChallengeSynced(it.id, it.date)
        }
    }

    /**
     * Same pattern for pending focuses; synced state is keyed by each focus's `dayId` and date.
     */
    private fun uploadPendingTasks() {
        ensureAccess(true)
        localStore.getPendingFocuses()?.forEach {
            remoteApi.uploadFocus(it.date, it.startedAt, it.completedAt)
            localStore.markFocusSynced(it.dayId, it.date)
        }
    }

    /**
     * Saves one page of rep logs and returns its next cursor. `syncSince` keeps calling until that
     * cursor is null.
     */
    private fun syncPage(since: String?, cursor: String?): String? {
        val page = remoteApi.getPqLogsPage(since, cursor)
        var paging: JsonObject? = null
        if (page != null) {
            page.getItems()?.let { localStore.savePqLogs(it) }
            paging = page.paging
        }
        return paging.nextCursor
    }

    private fun syncSince(syncTime: Long) {
        ensureAccess(true)
        var after: String? = null
        // A `syncTime` of 0 or less (`syncAll` passes -1 before the first sync) omits `since`,
        // which requests the full history.
        val since = if (syncTime > 0) utcDateFormat.format(Date(syncTime)) else null
        do {
            after = syncPage(since, after)
        } while (after != null)
    }

    /**
     * Always refetches the gym from the server, ignoring the cache. It saves the result, re-runs
     * the unlock pass with `resetProgress` false, and broadcasts. A null response returns early
     * with no broadcast.
     */
    private fun getUserSettings(): JsonArray? {
        val gym = remoteApi.getGym() ?: return null
        localStore.saveGym(gym)
        getGym(scheduler = true, resetProgress = false)
        JsonConverter.broadcastDataChange(context, "gym_data_type")
        return gym
    }

    /**
     * Uploads all pending power points in one request. Entries the server did not mark synced are
     * deleted locally and dropped. The rest have their data applied to prefs and are stored as not
     * pending. The broadcast happens on both success and upload failure; with nothing pending, no
     * request or broadcast is made.
     */
    private fun syncPowerPoints() = runSafely {
        val goals = localStore.getPendingPowerPoints()
        if (goals.size() > 0) {
            try {
                remoteApi.uploadPowerPoints(goals)?.let { challenges ->
                    val iterator = challenges.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()?.asJsonObject
                        if (!item.isSynced) {
                            item.uuid?.let { localStore.deletePowerPoint(it) }
                            iterator.remove()
                        }
                    }
                    if (challenges.size() > 0) {
                        val saved = JsonArray()
                        for (p in challenges) {
                            val data = p.asJsonObject.data
                            if (data != null) {
                                userPrefs.applyPowerPoints(data)
                            }
                            saved.add(data)
                        }
                        localStore.savePowerPoints(saved, false)
                    }
                }
            } catch (t: Throwable) {
                JsonConverter.broadcastDataChange(context, "power_points_data_type")
                return@runSafely
            }
            JsonConverter.broadcastDataChange(context, "power_points_data_type")
        }
    }

    /**
     * Same flow as `syncPowerPoints` for rep logs, except accepted data is not applied to prefs.
     */
    private fun syncPqLogs() = runSafely {
        val pqLogs = localStore.pendingPqLogs
        if (pqLogs.size() > 0) {
            try {
                remoteApi.uploadPqLogs(pqLogs)?.let { serverLogs ->
                    val iterator = serverLogs.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()?.asJsonObject
                        if (!item.isSynced) {
                            item.uuid?.let { localStore.deletePqLog(it) }
                            iterator.remove()
                        }
                    }
                    if (serverLogs.size() > 0) {
                        val saved = JsonArray()
                        for (g in serverLogs) {
                            saved.add(g.asJsonObject.data)
                        }
                        localStore.savePqLogs(saved, false)
                    }
                }
            } catch (t: Throwable) {
                JsonConverter.broadcastDataChange(context, "pq_log_data_type")
                return@runSafely
            }
            JsonConverter.broadcastDataChange(context, "pq_log_data_type")
        }
    }

    /**
     * Uploads pending reflections one at a time. Each element becomes an (id, value) pair with
     * JSON null for unanswered elements. Required answers are non-survey elements with a value.
     * Optional answers are survey elements with a value, or null when there are none.
     */
    private fun syncChallenges() {
        val toAnswer: (Element) -> Pair<String, JsonElement> = { element ->
            Pair(element.id, element.userValue?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE)
        }
        ensureAccess(true)
        localStore.getPendingReflections()?.let { items ->
            for (item in items) {
                // Reflections with no stored elements are skipped and stay pending.
                val elements = localStore.getElements(item.date) ?: continue
                try {
                    val answers = elements.filter { !it.survey }.map(toAnswer).filter { !it.second.isJsonNull }
                    val optionalAnswers = elements.filter { it.survey }.map(toAnswer)
                        .filter { !it.second.isJsonNull }.ifEmpty { null }
                    // The reflection and its elements are marked synced only when the upload
                    // returns a non-null body. Errors are swallowed per item, so one failure does
                    // not stop the rest.
                    if (remoteApi.uploadReflection(item.date, item.completedAt, answers, optionalAnswers) != null) {
                        localStore.markReflectionSynced(item.dayId, item.date)
                        localStore.markElementsSynced(item.dayId, item.date)
                    }
                } catch (t: Throwable) {
                }
            }
        }
    }

    /**
     * Expired only when an end date exists and now is past it. An unparseable end becomes
     * `Long.MAX_VALUE`, so that subscription never expires here.
     */
    private fun isSubscriptionExpired(): Boolean {
        var expired = false
        if (userPrefs.hasSubscriptionEnd()) {
            val now = System.currentTimeMillis()
            val end = userPrefs.subscriptionEnd?.let { DayDateFormat().parse(it)?.time } ?: Long.MAX_VALUE
            if (now > end) {
                expired = true
            }
        }
        return expired
    }

    /**
     * Builds the upload descriptor for an attachment. An already uploaded attachment (with an id)
     * is sent as its id only. A new one is sent as type, content type and file name so that the
     * server can allocate a media URL.
     */
    private fun cloneForUpload(a: JsonObject): JsonObject {
        val b = JsonObject()
        b.id = a.id
        if (b.id == null) {
            b.setType(a.getType())
            b.contentType = a.contentType
            b.fileName = a.fileName
        }
        return b
    }

    private fun toDataList(pqLogs: ArrayList<JsonObject>): JsonArray {
        val challenges = JsonArray()
        for (item in pqLogs) {
            challenges.add(cloneForUpload(item))
        }
        return challenges
    }

    // Unlocks gym exercises whose condition (challenge count or muscle level) is met.
    private fun applyMuscleLevelUnlocks(data: JsonArray?, resetProgress: Boolean) {
        // Computed once for the whole pass. Self-command exercises unlock only after
        // `requiredChallenges` challenges have been completed.
        val enabled = userPrefs.challengeCount >= config.requiredChallenges
        data?.let {
            // Copies the Gson arrays into lists before iterating. The objects themselves are
            // shared, so the flags set below appear in the array `getGym` returns.
            val list: ArrayList<JsonObject?> = ArrayList()
            for (element in data) {
                list.add(element.asJsonObject)
            }
            for (element in list) {
                element?.exercises?.let { it2 ->
                    val exercises: ArrayList<JsonObject> = ArrayList()
                    for (exercise in it2) {
                        exercises.add(exercise.asJsonObject)
                    }
                    for (it1 in exercises) {
                        when (it1.unlockType) {
                            "self_command" -> {
                                if (enabled) {
                                    // When `unlockGymItem` returns true and the gym highlight is
                                    // not already set, the gym is highlighted. `resetProgress` is
                                    // passed as the highlight value, so the `getUserSettings` path
                                    // (false) writes false.
                                    if (userPrefs.unlockGymItem(it1.id, resetProgress) && !isGymAccessDenied()) {
                                        setGymHighlighted(resetProgress)
                                    }
                                    it1.isNew = userPrefs.isNewItem(it1.id)
                                    it1.unlockRequirement = null
                                }
                            }
                            "muscle_level" -> {
                                val levelKey = it1.unlockLevel
                                // Evaluates the muscle formula again for every muscle_level
                                // exercise. The exercise unlocks once the current level reaches
                                // its `unlockLevel`.
                                if (levelKey != null && getMuscleLevel().level >= levelKey) {
                                    if (userPrefs.unlockGymItem(it1.id, resetProgress) && !isGymAccessDenied()) {
                                        setGymHighlighted(resetProgress)
                                    }
                                    it1.isNew = userPrefs.isNewItem(it1.id)
                                    it1.unlockRequirement = null
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing `expiresAt` counts as expired, so items without one never grant power or rewards.
     */
    private fun isTimestampExpired(element: JsonObject?): Boolean {
        val expiresAt = element.expiresAt
        if (expiresAt != null) {
            return System.currentTimeMillis() > expiresAt.toLong()
        }
        return true
    }

    /**
     * Gives each challenge of a day a consecutive slot. Slot i starts at the day's midnight plus
     * the `challengeTime` offset plus i×TTL, and is due one TTL later. Example with a 9 h offset
     * and a 30-minute TTL: challenge 0 runs 09:00–09:30 and challenge 1 runs 09:30–10:00. An
     * unparseable date leaves the challenges unchanged.
     */
    private fun setChallengeDates(challenges: JsonArray?, date: String) {
        val time = dayDateFormat.parse(date)?.time ?: return
        if (challenges != null) {
            val list: ArrayList<JsonObject> = ArrayList()
            for (element in challenges) {
                list.add(element.asJsonObject)
            }
            for ((z, item) in list.withIndex()) {
                val dueDate = DateUtils.timeOfDayMillis(userPrefs.challengeTime) + time +
                        z * config.challengeTtlMinutes * 60000L
                item.scheduledAt = dueDate
                item.dueAt = dueDate + config.challengeTtlMinutes * 60000L
                item.dayTime = time
            }
        }
    }

    /**
     * A focus is scheduled from midnight of its day and falls due at the `challengeTime` offset.
     */
    private fun setDueDate(item: JsonObject, date: String) {
        val time = dayDateFormat.parse(date)?.time ?: return
        item.scheduledAt = time
        item.dueAt = DateUtils.timeOfDayMillis(userPrefs.challengeTime) + time
        item.dayTime = time
    }

    // Stores the default lock state of every tool that has none yet.
    private fun unlockLinkedTools(data: JsonObject?) {
        // A default lock state is written only when prefs hold none (`isToolLocked` returns null),
        // so a tool the user already unlocked keeps its state.
        data?.let { day ->
            day.saboteurBuster.toolSet?.let { buster ->
                val toolKeys = mutableListOf(buster.coreTools, buster.supportTools, buster.bonusTools)
                toolKeys.forEach { toolKey ->
                    toolKey.tools?.toJsonObjectList()?.forEach { t ->
                        if (userPrefs.isToolLocked(t.id) == null) {
                            userPrefs.setToolLocked(t.id, t.isLockedByDefault)
                        }
                    }
                }
            }

            day.sage.sagePowers?.let { tool ->
                val apiValues = mutableListOf(
                    tool.exploreTools,
                    tool.innovateTools,
                    tool.activateTools,
                    tool.empathizeTools,
                    tool.navigateTools
                )
                apiValues.forEach { apis ->
                    apis.tools?.toJsonObjectList()?.forEach { t ->
                        if (userPrefs.isToolLocked(t.id) == null) {
                            userPrefs.setToolLocked(t.id, t.isLockedByDefault)
                        }
                    }
                }
            }
        }
    }

    /**
     * A reflection is scheduled at the `reflectionTime` offset on its day and is due one challenge
     * TTL later.
     */
    private fun setStartDate(guidedAudios: JsonObject, date: String) {
        val time = dayDateFormat.parse(date)?.time ?: return
        guidedAudios.scheduledAt = DateUtils.timeOfDayMillis(userPrefs.reflectionTime) + time
        guidedAudios.dueAt = DateUtils.timeOfDayMillis(userPrefs.reflectionTime) + time + config.challengeTtlMinutes * 60000L
        guidedAudios.dayTime = time
    }

    private fun syncSchedule(date: String) = runSafely {
        // Month-granular comparison of two calendars.
        val compareMonths = { first: Calendar, second: Calendar ->
            (first.get(Calendar.YEAR) - second.get(Calendar.YEAR)) * 12 +
                    first.get(Calendar.MONTH) - second.get(Calendar.MONTH)
        }
        val startDate = DateUtils.toCalendar(date)
        val currentDay = Calendar.getInstance()
        if (startDate != null) {
            // `startDate` is advanced in place, and the current month is included because the loop
            // runs while the difference is ≤ 0. Each month's response maps a date key to an object
            // whose type becomes a `ScheduledDay`.
            while (compareMonths(startDate, currentDay) <= 0) {
                remoteApi.getSchedule(DateUtils.toApiDate(startDate))?.let { response ->
                    val schedules = ArrayList<ScheduledDay>()
                    response.keySet()?.forEach { scheduleDate ->
                        response.get(scheduleDate).asJsonObject?.getType()?.let {
                            schedules.add(ScheduledDay(scheduleDate, it))
                        }
                    }
                    localStore.saveSchedule(schedules)
                }
                startDate.add(Calendar.MONTH, 1)
            }
        }
    }

    /**
     * Requires no session, because it is used before sign-in.
     */
    fun forgotPassword(email: String): Void? = remoteApi.forgotPassword(email)

    fun uploadAvatar(url: String, avatar: File, type: String): Void? = runSafely {
        remoteApi.uploadFile(url, avatar, type)
    }

    fun getDayEvents(id: String? = null): JsonObject? = runSafely {
        remoteApi.getDayEvents(id)
    }

    /**
     * Despite the name, this completes a challenge. It marks completion locally, then tries the
     * upload. If the upload fails, the challenge stays pending for `uploadPendingSessions`. Only
     * handled alert codes are rethrown.
     */
    fun getChallenge(id: String, date: String): JsonObject? = runSafely {
        val existingChallenge = JsonObject()
        localStore.markChallengeCompleted(id, date)
        val c = localStore.getChallenge(id, date)
        if (c != null) {
            try {
                if (remoteApi.uploadChallenge(date, c.id, c.startedAt, c.completedAt) != null) {
                    localStore.markChallengeSynced(id, date)
                }
            } catch (t: Throwable) {
                if (handleAlert(t, false)) {
                    throw t
                }
            }
        }
        // Rewards: rep points always go through `addPqReps`. Power is recorded only if the
        // challenge has not expired, and then its power entry is written into the result.
        // `rewarded` reflects the same expiry check.
        getElementForChallenge(id, date)?.let { data ->
            val points = data.pqReps ?: 0
            val duration = data.power ?: 0f

            if (points > 0) {
                addPqReps(points, "challenge", id, date)
                existingChallenge.pqReps = points
            }

            if (duration > 0f && !isTimestampExpired(data)) {
                val recordId = UUID.randomUUID().toString()
                addPowerPoints(recordId, "challenge", System.currentTimeMillis(), id, date, 0)
                data.powerType?.let {
                    setGymFlagsInternal(existingChallenge, it, duration)
                }
            }

            existingChallenge.rewarded = !isTimestampExpired(data)
        }
        // Incremented on every call, including repeat completions of the same challenge.
        userPrefs.incrementChallengeCount()

        // Progress toward the unlock threshold is reported only while the count is at or below it.
        // Example: with 3 required, calls 1–3 include the fields and call 4 does not.
        if (userPrefs.challengeCount <= config.requiredChallenges) {
            existingChallenge.challengesCompleted = userPrefs.challengeCount
            existingChallenge.challengesRequired = config.requiredChallenges
        }
        JsonConverter.broadcastDataChange(context, "challenges_data_type", Bundle().apply {
            challengeId = id
            dayString = date
        })
        existingChallenge
    }

    fun setChallengeRemindersEnabled(enabled: Boolean) {
        userPrefs.setChallengeRemindersEnabled(enabled)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun getDaySummary(id: String?): JsonObject? = runSafely {
        remoteApi.getDaySummary(id)
    }

    fun setFocusRemindersEnabled(enabled: Boolean) {
        userPrefs.setFocusRemindersEnabled(enabled)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Returns the stored focus value with its started/completed flags set. A flag is set if it was
     * already true or if the matching timestamp is positive. No stored focus, or no value, gives
     * null.
     */
    fun getDayRecord(dayId: String, date: String): JsonObject? = runSafely {
        localStore.getFocus(dayId, date)?.let { p ->
            p.value?.let {
                it.id = dayId
                it.setStarted(it.isStarted() || (p.startedAt > 0L))
                it.setCompleted(it.isCompleted() || (p.completedAt > 0L))
                return@runSafely it
            }
        }
        null
    }

    /**
     * Marks the challenge as started locally and notifies; no network call is made here.
     */
    fun completeChallenge(id: String, date: String) = runSafely {
        ensureAccess(true)
        localStore.markChallengeStarted(id, date)
        JsonConverter.broadcastDataChange(context, "challenges_data_type", Bundle().apply {
            challengeId = id
            dayString = date
        })
    }

    /**
     * Reads the gym without the unlock pass. Selected exercises are annotated with their
     * category's name and icon and their index, and are returned in gym order, not in the order of
     * the saved ids. A null gym gives null; no selected ids gives an empty array.
     */
    fun getSelectedGymItems(): JsonArray? = runSafely {
        var selected: JsonArray? = null
        val gym = getGym(scheduler = false)
        if (gym != null) {
            val items = JsonArray()
            selected = items
            val ids = userPrefs.selectedGymItems
            gym.toJsonObjectList()?.forEach { category ->
                category.exercises?.toJsonObjectList()?.forEachIndexed { index, item ->
                    if (ids != null && ids.contains(item.id)) {
                        item.categoryName = category.getName()
                        item.categoryIcon = category.icon
                        item.indexInCategory = index
                        items.add(item)
                    }
                }
            }
        }
        selected
    }

    fun setFocusReminderTime(time: String) {
        userPrefs.setFocusReminderTime(time)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun getUser(userId: String): JsonObject? = runSafely {
        remoteApi.getUser(userId)
    }

    fun setPqRemindersEnabled(enabled: Boolean) {
        userPrefs.setPqRemindersEnabled(enabled)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Records a rep-points entry. It is saved locally as pending and broadcast first, so the UI
     * updates before the upload. Only the first response entry is checked: if it is synced and
     * matches this uuid, the returned data replaces the local copy; otherwise the entry with the
     * returned uuid is deleted. An empty response throws on `next()` and is treated like any
     * upload failure.
     */
    fun addPqReps(points: Int, type: String, from: String?, fromDay: String, extra: String? = null) = runSafely {
        val pqAnswer = JsonObject()
        pqAnswer.uuid = UUID.randomUUID().toString()
        pqAnswer.setType(type)
        pqAnswer.setPoints(points)
        pqAnswer.setCreatedAt(System.currentTimeMillis())
        pqAnswer.from = from
        pqAnswer.fromDay = fromDay
        if (extra != null) {
            pqAnswer.extra = extra
        }
        val pqLog = JsonArray()
        pqLog.add(pqAnswer)
        localStore.savePqLogs(pqLog, true)
        JsonConverter.broadcastDataChange(context, "pq_log_data_type")
        try {
            remoteApi.uploadPqLogs(pqLog)?.let {
                val e = it.iterator().next().asJsonObject
                if (e.isSynced && (pqAnswer.uuid == e.uuid)) {
                    val saved = JsonArray()
                    for (item in it) {
                        saved.add(item.asJsonObject.data)
                    }
                    localStore.savePqLogs(saved)
                } else {
                    e.uuid?.let { uuid -> localStore.deletePqLog(uuid) }
                }
            }
        } catch (t: Throwable) {
            // On failure, the entry is saved again as pending so a later `syncPqLogs` uploads it.
            // Handled alert codes are rethrown, and the second broadcast still runs in `finally`.
            localStore.savePqLogs(pqLog, true)
            if (handleAlert(t, false)) {
                throw t
            }
        } finally {
            JsonConverter.broadcastDataChange(context, "pq_log_data_type")
        }
    }

    /**
     * `scheduler` controls whether the unlock pass runs. `resetProgress` is passed through to it.
     */
    fun getGym(scheduler: Boolean = true, resetProgress: Boolean = true): JsonArray? {
        val gym = getGymData()
        if (gym != null && scheduler) {
            applyMuscleLevelUnlocks(gym, resetProgress)
        }
        return gym
    }

    fun setOnboardingShown(shown: Boolean) {
        userPrefs.setOnboardingShown(shown)
    }

    /**
     * Completes a focus in the same way `getChallenge` completes a challenge. Due dates are
     * applied before the rewards are computed.
     */
    fun completeFocus(id: String, date: String): JsonObject? = runSafely {
        val result = JsonObject()
        localStore.markFocusCompleted(id, date)
        localStore.getFocus(id, date)?.let { focus ->
            try {
                if (remoteApi.uploadFocus(date, focus.startedAt, focus.completedAt) != null) {
                    localStore.markFocusSynced(id, date)
                }
            } catch (t: Throwable) {
                if (handleAlert(t, false)) {
                    throw t
                }
            }
        }
        localStore.getFocus(id, date)?.value?.let { focus ->
            setDueDate(focus, date)
            val points = focus.pqReps ?: 0
            val power = focus.power ?: 0f
            if (points > 0) {
                addPqReps(points, "focus", id, date, null)
                result.pqReps = points
            }
            if (power > 0 && !isTimestampExpired(focus)) {
                val recordId = UUID.randomUUID().toString()
                addPowerPoints(recordId, "focus", System.currentTimeMillis(), id, date, 0, null)
                focus.powerType?.let { setGymFlagsInternal(result, it, power) }
            }
        }
        JsonConverter.broadcastDataChange(context, "focus_data_type", Bundle().apply {
            dayId = id
            dayString = date
        })
        result
    }

    /**
     * Records one power-point event. For type "tool" with a positive cooldown, an event within
     * `cooldown` seconds of that tool's last one is dropped with a warning and no broadcast.
     * Example: last at 1 000 000 ms and a 60 s cooldown make 1 050 000 ms too early. The last time
     * is updated only when the event passes.
     */
    fun addPowerPoints(
        uuid: String, type: String, time: Long, from: String, fromDay: String?, cooldown: Int, extra: String? = null
    ) = runSafely {
        if (cooldown > 0 && type == "tool") {
            if (userPrefs.lastPowerPointTime(from) + cooldown * 1000L >= time) {
                Log.w(TAG, "cool down period is still active")
                return@runSafely
            }
            userPrefs.setLastPowerPointTime(from, time)
        }
        val countValues = JsonObject()
        countValues.uuid = uuid
        countValues.setType(type)
        countValues.setCreatedAt(time)
        countValues.from = from
        countValues.fromDay = fromDay
        if (extra != null) {
            countValues.extra = extra
        }
        val points = JsonArray()
        points.add(countValues)
        try {
            try {
                // On success, the server's copy updates the store and its data is applied to
                // prefs. The event is written locally as pending only when the upload throws, so
                // `syncPowerPoints` can retry it.
                remoteApi.uploadPowerPoints(points)?.let {
                    val e = it.iterator().next().asJsonObject
                    if (e.isSynced && (countValues.uuid == e.uuid)) {
                        val saved = JsonArray()
                        saved.add(e.data)
                        localStore.updatePowerPoints(saved)
                        e.data?.let { data -> userPrefs.applyPowerPoints(data) }
                    }
                }
            } catch (t: Throwable) {
                localStore.savePowerPoints(points, true)
                if (handleAlert(t, false)) {
                    throw t
                }
            }
        } finally {
            JsonConverter.broadcastDataChange(context, "power_points_data_type")
        }
    }

    /**
     * Searches the cached or fetched gym without the unlock pass and returns the first exercise
     * with that id, searching categories in order.
     */
    fun findGymItem(id: String): JsonObject? {
        getGymData()?.toJsonObjectList()?.forEach { category ->
            category.exercises?.toJsonObjectList()?.firstOrNull { it.id == id }?.let { return it }
        }
        return null
    }

    fun setReflectionReminderTime(time: String) {
        userPrefs.setReflectionReminderTime(time)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Reads the "gym" highlight flag.
     */
    fun isGymAccessDenied(): Boolean = isHighlighted("gym")

    fun setReflectionRemindersEnabled(enabled: Boolean) {
        userPrefs.setReflectionRemindersEnabled(enabled)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun getCoach(): JsonObject? = runSafely {
        remoteApi.getCoach()
    }

    /**
     * The callback runs synchronously with the current highlight map.
     */
    fun getHighlights(onSuccess: (Map<String, Boolean>) -> Unit) {
        onSuccess(userPrefs.highlights)
    }

    /**
     * Local only: marks the focus started and notifies, with no upload.
     */
    fun startFocus(id: String, date: String) = runSafely {
        localStore.markFocusStarted(id, date)
        JsonConverter.broadcastDataChange(context, "focus_data_type", Bundle().apply {
            dayId = id
            dayString = date
        })
    }

    fun isHighlighted(key: String): Boolean = userPrefs.isHighlighted(key)

    fun setGymItemState(id: String?, enabled: Boolean) = runSafely {
        userPrefs.setGymItemState(id, enabled)
        JsonConverter.broadcastDataChange(context, "gym_data_type")
    }

    fun getModuleStep(moduleId: String, stepId: String?): JsonObject? = runSafely {
        remoteApi.getModuleStep(moduleId, stepId)
    }

    fun setGymHighlighted(highlighted: Boolean) {
        setHighlighted("gym", highlighted)
    }

    /**
     * Today's key comes from the device calendar, while `date` is used only for the request. The
     * old day is replaced, and the result comes from `getDay`, so schedule times are applied and
     * pending uploads are attempted. A null response returns null with no changes.
     */
    fun refreshTodayFocus(date: String): JsonObject? = runSafely {
        remoteApi.getTodayFocus(date)?.let { focus ->
            val today = DateUtils.formatCalendarDay(Calendar.getInstance())
            localStore.deleteDay(today)
            localStore.saveDay(focus)
            JsonConverter.broadcastDataChange(context, "today_focus_data_type", null)
            getDay(today)
        }
    }

    fun getComponent(moduleId: String, stepId: String, componentId: String, progressId: String?): JsonObject? =
        runSafely {
            remoteApi.getComponent(moduleId, stepId, componentId, progressId)
        }

    /**
     * Every highlight change goes through here or `setGymHighlighted`, and each one broadcasts.
     */
    fun setHighlighted(key: String, highlighted: Boolean) {
        userPrefs.setHighlighted(key, highlighted)
        JsonConverter.broadcastDataChange(context, "highlight_items_data_type")
    }

    fun getModuleSteps(moduleId: String): JsonArray? = runSafely {
        remoteApi.getModuleSteps(moduleId)
    }

    fun setPendingAvatar(avatar: String?) {
        userPrefs.setPendingAvatar(avatar)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * A step reported as completed also marks its component completed locally.
     */
    fun getStep(moduleId: String, stepId: String, progressId: String?): JsonObject? = runSafely {
        remoteApi.getStep(moduleId, stepId, progressId)?.also { step ->
            val id = step.id
            if (id != null && step.isCompleted()) {
                localStore.markComponentCompleted(id)
            }
        }
    }

    fun setGymFlag(gymAccess: Boolean) {
        userPrefs.setGymEnabled(gymAccess)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Requires no session, like sign-up and login.
     */
    fun checkEmail(email: String): JsonObject? = remoteApi.checkEmail(email)

    fun getStepProgress(moduleId: String, stepId: String, progressId: String?): JsonObject? = runSafely {
        remoteApi.getStepProgress(moduleId, stepId, progressId)
    }

    fun setChallengeReminderTime(time: String) {
        userPrefs.setChallengeReminderTime(time)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * With `req` true, the server logout is attempted first and any error is ignored. The local
     * store, settings and prefs are then cleared in that order, and "data_removed" is broadcast.
     */
    fun clearLocalData(req: Boolean = false) {
        if (req) {
            try {
                userPrefs.firebaseToken?.let { remoteApi.logout(it) }
            } catch (exp: Throwable) {
            }
        }
        localStore.clearAll()
        config.clearAll()
        userPrefs.clear()
        JsonConverter.broadcastDataChange(context, "data_removed")
    }

    fun getModule(moduleId: String, progressId: String?): JsonObject? = runSafely {
        remoteApi.getModule(moduleId, progressId)
    }

    fun setSaboteurs(firstSaboteur: String, secondSaboteur: String) {
        userPrefs.setFirstSaboteur(firstSaboteur)
        userPrefs.setSecondSaboteur(secondSaboteur)
        userPrefs.setSaboteursPending(false)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Reads the stored total only; 0 when nothing is stored.
     */
    fun getPowerScore(): Float = runSafely {
        localStore.getTotalPower() ?: 0f
    }

    fun setChatName(name: String?) {
        userPrefs.setChatName(name)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * The attachments are sent as upload descriptors. The created post's media URLs then receive
     * the files, and the post is published. A null response returns null with no broadcast.
     */
    fun createGroupPost(groupId: String, text: String, attachments: ArrayList<JsonObject>?): JsonObject? = runSafely {
        var post: JsonObject? = null
        val created = remoteApi.createGroupPost(groupId, text, attachments?.let { toDataList(it) })
        if (created != null) {
            uploadPostMedia(created, attachments)
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_post_created"
            })
            post = created
        }
        post
    }

    /**
     * Evaluates the formula with `pq_reps` set to the stored total. The level comes from the
     * truncated value, so 123.7 looks up level 123.
     */
    fun getMuscleLevel(): MuscleLevel = runSafely {
        val value = Expression(
            config.muscleFormula, Argument("pq_reps = " + localStore.getPqRepsTotal())
        ).calculate().toFloat()
        MuscleLevel(value, config.levelForValue(value.toInt()))
    }

    fun setFirstName(name: String?) {
        userPrefs.setFirstName(name)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun createPost(text: String, attachments: ArrayList<JsonObject>?): JsonObject? = runSafely {
        var post: JsonObject? = null
        val created = remoteApi.createPost(text, attachments?.let { toDataList(it) })
        if (created != null) {
            uploadPostMedia(created, attachments)
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_post_created"
            })
            post = created
        }
        post
    }

    /**
     * `currentProgress` is the truncated value minus the start of its level. `nextLevelProgress`
     * is the level's end minus that start. Example: value 150, level start 100 and `levelEnd` 200
     * give 50 of 100.
     */
    fun getMuscleStatus(): JsonObject = runSafely {
        val value = Expression(
            config.muscleFormula, Argument("pq_reps = " + localStore.getPqRepsTotal())
        ).calculate()
        val reps = value.toInt()
        val level = config.levelForValue(reps)
        val status = JsonObject()
        status.muscleValue = value.toFloat()
        status.level = config.levelForValue(reps)
        status.currentProgress = reps - config.getLevelMuscle(level)
        status.nextLevelProgress = config.levelEnd(reps) - config.getLevelMuscle(level)
        status
    }

    fun setGoals(goals: JsonArray) {
        userPrefs.setGoals(goals)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Broadcast only when the server returns the comment, with the comment and post id attached.
     */
    fun createComment(postId: String, text: String, parentId: String?): JsonObject? = runSafely {
        remoteApi.createComment(postId, text, parentId)?.also { comment ->
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_comment_created"
                this.comment = comment
                this.postId = postId
            })
        }
    }

    /**
     * Wraps `buildStatistics` so that the session check and alert handling apply.
     */
    fun getStatistics(): MusclePlotData = runSafely {
        buildStatistics()
    }

    fun setLastName(name: String?) {
        userPrefs.setLastName(name)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * Local fields are filled in on the returned progress (zero progress, not completed, updated
     * now) before it is broadcast to module screens.
     */
    fun startModule(moduleId: String, title: String?): JsonObject? = runSafely {
        remoteApi.startModule(moduleId, title)?.also { progress ->
            progress.setTitle(title)
            progress.updatedAt = System.currentTimeMillis()
            progress.currentProgress = 0
            progress.setCompleted(false)
            JsonConverter.broadcastDataChange(context, "modules_data_type", Bundle().apply {
                modulesAction = "modules_action_new_progress"
                this.moduleId = moduleId
                progressObject = progress
            })
        }
    }

    fun setTimezone(timezone: String?) {
        userPrefs.setTimezone(timezone)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    /**
     * No `runSafely`, because no session exists yet. The returned tokens become the session.
     */
    fun signUp(email: String, chatName: String, password: String): JsonObject? {
        return remoteApi.signUp(email, chatName, password)?.also {
            userPrefs.setAccessToken(it.accessToken)
            userPrefs.setRefreshToken(it.refreshToken)
        }
    }

    /**
     * The catch-up is stored as pending before the upload and flipped to not pending afterwards.
     * If the upload throws, it stays pending for `uploadPendingLogs`. The broadcast runs either
     * way.
     */
    fun catchUp(day: String, target: String) = runSafely {
        try {
            ensureAccess(true)
            val now = System.currentTimeMillis()
            localStore.setCatchUp(day, target, now, true)
            remoteApi.uploadCatchUp(day, System.currentTimeMillis(), target)
            localStore.setCatchUp(day, target, now, false)
        } finally {
            JsonConverter.broadcastDataChange(context, "catch_ups_data_types")
        }
    }

    /**
     * Broadcast only when the server returns a body.
     */
    fun deleteComment(postId: String, commentId: String): JsonObject? = runSafely {
        remoteApi.deleteComment(postId, commentId)?.also {
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_comment_deleted"
                this.postId = postId
                this.commentId = commentId
            })
        }
    }

    /**
     * Rewards depend on the `component` passed in, so callers must pass its state from before this
     * update. Points and power are granted only when it was not yet completed and the progress
     * carries a completion. Both are tagged with today's day and the progress id.
     */
    fun updateModuleProgress(moduleId: String, progressId: String, component: JsonObject, progress: JsonObject): JsonObject =
        runSafely {
            val componentId = component.id
            if (componentId != null) {
                val updated = remoteApi.updateModuleProgress(moduleId, componentId, progressId, progress)
                if (!component.isCompleted() && progress.completion != null) {
                    component.pqReps?.let { points ->
                        if (points > 0) {
                            addPqReps(
                                points, "module_component", componentId,
                                DateUtils.formatDay(System.currentTimeMillis()), progressId
                            )
                            updated.pqReps = points
                        }
                    }
                    component.power?.let { power ->
                        if (power > 0) {
                            val recordId = UUID.randomUUID().toString()
                            addPowerPoints(
                                recordId, "module_component", System.currentTimeMillis(), componentId,
                                DateUtils.formatDay(System.currentTimeMillis()), 0, progressId
                            )
                            val powerType = component.powerType
                            if (powerType != null && updated != null) {
                                setGymFlagsInternal(updated, powerType, power)
                            }
                        }
                    }
                }
                // Broadcast even when `updated` is null. The call then ends with a
                // `RuntimeException` if the component has no id or the server returned nothing.
                JsonConverter.broadcastDataChange(context, "modules_data_type", Bundle().apply {
                    modulesAction = "modules_action_progress_updated"
                    progressObject = updated
                    this.moduleId = moduleId
                })
                if (updated != null) {
                    return@runSafely updated
                }
            }
            throw RuntimeException()
        }

    /**
     * Sends a profile update containing only the onboarding flag.
     */
    fun completeOnboarding(): JsonObject? = runSafely {
        val update = JsonObject()
        update.onboardingCompleted = true
        remoteApi.updateProfile(update)
    }

    fun deletePost(postId: String): JsonObject? = runSafely {
        remoteApi.deletePost(postId)?.also {
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_post_deleted"
                this.postId = postId
            })
        }
    }

    /**
     * Builds a JSON entry for each power key stored in prefs: highlight flag, points, and level
     * fields from `applyPowerScore`. "saboteur_buster" uses the saboteur level table and every
     * other key uses the power table. A missing table leaves the level fields unset.
     */
    fun getPowerMap(): Map<String, JsonObject> = runSafely {
        userPrefs.powerPoints.mapValues { entry ->
            val element = JsonObject()
            element.isHighlighted = userPrefs.isHighlighted(entry.key)
            element.powerPoints = entry.value.toFloat()
            val scoring = when (entry.key) {
                "saboteur_buster" -> config.saboteurLevels
                else -> config.powerLevels
            }
            scoring?.let { applyPowerScore(element, entry.value.toFloat(), it) }
            element
        }
    }

    /**
     * Not wrapped in `runSafely`. The full tool list is fetched only when the group is missing
     * locally, and default lock states are stored before saving. Saboteur tools are searched in
     * core, support, then bonus sets; other groups use a flat list.
     */
    fun getTool(name: String, id: String): JsonObject? {
        val findTool = { tools: JsonArray -> tools.toJsonObjectList()?.firstOrNull { it.id == id } }
        var group = localStore.getToolGroup(name)
        if (group == null) {
            val allTools = remoteApi.getTools()
            group = if (allTools != null) {
                unlockLinkedTools(allTools)
                localStore.saveTools(allTools)
                localStore.getToolGroup(name)
            } else {
                null
            }
        }
        var tool: JsonObject? = null
        if (group != null) {
            if (name == "saboteur_buster") {
                tool = group.toolSet.coreTools?.tools?.let(findTool)
                    ?: group.toolSet.supportTools?.tools?.let(findTool)
                            ?: group.toolSet.bonusTools?.tools?.let(findTool)
            } else {
                tool = group.tools?.let(findTool)
            }
        }
        return tool
    }

    /**
     * Fetches a page of the following feed by cursor.
     */
    fun getPosts(id: String?, cursor: String?): JsonObject? = runSafely {
        remoteApi.getCommunityFollowingPosts(cursor)
    }

    /**
     * Local first. On a miss, `getDay` is called, which may fetch and store the day, and the local
     * read is retried.
     */
    fun getReflection(dayId: String, day: String): JsonObject? = runSafely {
        localStore.getReflection(dayId, day)
            ?: if (getDay(day) != null) localStore.getReflection(dayId, day) else null
    }

    /**
     * A cache miss refetches the whole audio list, not just the named item.
     */
    fun getAudio(name: String): JsonObject? = runSafely {
        localStore.getAudio(name) ?: run {
            remoteApi.getAudios()?.let { localStore.saveAudios(it) }
            localStore.getAudio(name)
        }
    }

    /**
     * Runs the full sync in a fixed order. Any exception aborts the remaining steps, leaves
     * `lastPqLogSync` unchanged, and propagates after `handleAlert`.
     */
    fun syncAll(): JsonArray? = runSafely {
        val syncData = localStore.getSyncData()
        if (config.isSyncStale) {
            remoteApi.getConfig()?.let { config.saveSettings(it) }
        }
        // The pending profile update is sent, and the profile is marked synced even when the
        // response is null.
        val profile = remoteApi.updateProfile(userPrefs.profileUpdate)
        userPrefs.setProfileSynced(true)
        if (profile != null) {
            userPrefs.saveProfile(profile)
        }
        refreshCurrentDay()
        // Schedule months are fetched from the last schedule sync, or from the start date, up to
        // now. Today becomes the new sync date. The broadcast happens even when no start date
        // exists.
        if (!localStore.isScheduleSynced()) {
            val startDate = syncData.data.scheduleSyncDate ?: userPrefs.startDate
            if (startDate != null) {
                syncSchedule(startDate)
                syncData.data.scheduleSyncDate = DateUtils.formatCalendarDay(Calendar.getInstance())
                localStore.saveSyncData(syncData)
            }
            JsonConverter.broadcastDataChange(context, "schedule_data_type")
        }
        // Local changes are uploaded here: focuses, challenges, reflections, catch-ups, then rep
        // logs and power points. The full rep-log download and the incremental paged download
        // follow.
        uploadPendingTasks()
        uploadPendingSessions()
        syncChallenges()
        uploadPendingLogs()
        getUserSettings()
        syncPqLogs()
        syncPowerPoints()
        remoteApi.getPqLogs()?.let { localStore.savePqLogs(it, false) }
        syncSince(syncData.data.lastPqLogSync ?: -1L)
        // Recorded only after the paged download completes, so a failure there repeats the same
        // window next time.
        syncData.data.lastPqLogSync = System.currentTimeMillis()
        localStore.saveSyncData(syncData)
        if (localStore.audios.size() == 0) {
            remoteApi.getAudios()?.let { localStore.saveAudios(it) }
        }
        // Announcements are stored in prefs and returned. Without them, the result is null.
        remoteApi.getAnnouncements()?.announcements?.let {
            userPrefs.saveAnnouncements(it)
            return@runSafely it
        }
        null
    }

    /**
     * An empty cached list counts as missing and triggers a fetch.
     */
    fun getAudios(): JsonArray? = runSafely {
        localStore.audios.takeIf { it.size() > 0 }
            ?: remoteApi.getAudios()?.also { localStore.saveAudios(it) }
    }

    fun findUserByEmail(userEmail: String): JsonObject? = runSafely {
        remoteApi.findUserByEmail(userEmail)
    }

    fun getSuggestedUsers(): JsonObject? = runSafely {
        remoteApi.getSearchResults(null, null)
    }

    fun followGroup(groupId: String): JsonObject? = runSafely {
        val result = remoteApi.followGroup(groupId)
        JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
            communityAction = "community_action_follow_group"
            this.groupId = groupId
        })
        result
    }

    fun getAppInfo(): JsonObject? = remoteApi.getAppInfo()

    fun followUser(userId: String): JsonObject? = runSafely {
        remoteApi.followUser(userId)?.also {
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_follow_user"
                this.userId = userId
            })
        }
    }

    /**
     * Today's key comes from the current time, and the target and cap are copied from the
     * settings.
     */
    fun getTodayPqReps(): JsonObject = runSafely {
        val reps = JsonObject()
        reps.pqReps = localStore.getPqRepsForDate(DateUtils.formatDay(System.currentTimeMillis()))
        reps.dailyTarget = config.dailyTarget
        reps.dailyMax = config.dailyMax
        reps
    }

    fun getGroups(cursor: String?): JsonObject? = runSafely {
        remoteApi.getGroups(cursor)
    }

    fun refreshAudios(): JsonArray? = runSafely {
        remoteApi.getAudios()?.also { localStore.saveAudios(it) }
    }

    fun getCachedProfile(): JsonObject? = runSafely {
        userPrefs.profile
    }

    /**
     * Unlike `syncAll`, this marks the profile synced only when the server returns one.
     */
    fun refreshProfile(): JsonObject? = runSafely {
        remoteApi.updateProfile(userPrefs.profileUpdate)?.let {
            userPrefs.setProfileSynced(true)
            userPrefs.saveProfile(it)
            it
        }
    }

    /**
     * Slot times are recomputed on a fresh copy on every call, then the challenge with the given
     * id is picked.
     */
    fun getElementForChallenge(id: String, date: String): JsonObject? = runSafely {
        val challenges = localStore.getChallenges(date)
        var challenge: JsonObject? = null
        if (challenges != null) {
            setChallengeDates(challenges, date)
            challenge = challenges.toJsonObjectList()?.firstOrNull { it.id == id }
        }
        challenge
    }

    fun getNotifications(cursor: String?): JsonObject? = runSafely {
        remoteApi.getNotifications(cursor)
    }

    fun getMyGroups(): JsonObject? = runSafely {
        remoteApi.getMyGroups()
    }

    fun getFollowers(cursor: String?): JsonObject? = runSafely {
        remoteApi.getFollowers(cursor)
    }

    fun getFollowing(cursor: String?): JsonObject? = runSafely {
        remoteApi.getFollowing(cursor)
    }

    fun getSearchResults(query: String?, cursor: String?): JsonObject? = runSafely {
        remoteApi.getSearchResults(query, cursor)
    }

    fun unfollowGroup(groupId: String): JsonObject? = runSafely {
        val result = remoteApi.unfollowGroup(groupId)
        JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
            communityAction = "community_action_unfollow_group"
            this.groupId = groupId
        })
        result
    }

    fun getGroup(groupId: String): JsonObject? = runSafely {
        remoteApi.getGroup(groupId)
    }

    fun getSuggestedGroups(): JsonObject? = runSafely {
        remoteApi.getGroups(null)
    }

    fun unfollowUser(userId: String): JsonObject? = runSafely {
        val result = remoteApi.unfollowUser(userId)
        JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
            communityAction = "community_action_unfollow_user"
            this.userId = userId
        })
        result
    }

    fun getGroupPosts(groupId: String, cursor: String?): JsonObject? = runSafely {
        remoteApi.getGroupPosts(groupId, cursor)
    }

    /**
     * Local only. All logs for the date come back as a single page with a null next cursor and
     * `total` equal to their count.
     */
    fun getPqLogs(date: String?): JsonObject = runSafely {
        val logs = localStore.getPqLogs(date)
        val result = JsonObject()
        result.setItems(logs)
        val meta = JsonObject()
        meta.nextCursor = null
        meta.total = logs.size()
        result.paging = meta
        result
    }

    fun getLikes(id: String?): JsonObject? = runSafely {
        remoteApi.getCommentVotes(id)
    }

    // Unlocks the tool with the given id and returns the name of the tool group it belongs to.
    fun unlockTool(id: String): String? = runSafely {
        // Counts tools with the given id that are currently locked (`isToolLocked` is true),
        // unlocking and highlighting each one. Tools already unlocked, or with no stored state,
        // count 0.
        fun unlockIn(tools: JsonArray?, toolId: String): Int {
            var count = 0
            if (tools != null) {
                val list: ArrayList<JsonObject> = ArrayList()
                for (element in tools) {
                    list.add(element.asJsonObject)
                }
                count = list.count { tool ->
                    if (toolId == tool.id && userPrefs.isToolLocked(tool.id) == true) {
                        userPrefs.setToolLocked(tool.id, false)
                        userPrefs.setToolHighlighted(tool.id, true)
                        true
                    } else {
                        false
                    }
                }
            }
            return count
        }

        // Without stored groups, all tools are fetched, their default lock states applied, and
        // they are saved before reading again.
        var groups = localStore.toolGroups
        if (groups == null) {
            remoteApi.getTools()?.let {
                unlockLinkedTools(it)
                localStore.saveTools(it)
            }
            groups = localStore.toolGroups
        }
        var unlockedIn: String? = null
        if (groups != null) {
            // Groups are tried in key order, and `firstOrNull` stops at the first group that
            // unlocked something, so later groups are not touched.
            val group = groups.keys.firstOrNull { key ->
                val tools = groups[key]
                if (key == "saboteur_buster") {
                    if (tools == null) {
                        false
                    } else {
                        val content = tools.toolSet
                        // The short-circuit means support tools are searched only when the core
                        // set unlocked nothing, and bonus tools only after both came up empty.
                        if (content == null || unlockIn(content.coreTools.tools, id) <= 0 &&
                            unlockIn(content.supportTools.tools, id) <= 0 &&
                            unlockIn(content.bonusTools.tools, id) <= 0
                        ) {
                            false
                        } else {
                            userPrefs.setHighlighted("saboteur_buster", true)
                            userPrefs.setHighlighted("saboteurs", true)
                            true
                        }
                    }
                } else {
                    if (unlockIn(tools.tools, id) > 0) {
                        userPrefs.setHighlighted(key, true)
                        userPrefs.setHighlighted("sage", true)
                        true
                    } else {
                        false
                    }
                }
            }
            // Any unlock also highlights the dashboard and broadcasts. The returned value is the
            // key of the group where the tool was found.
            if (group != null) {
                userPrefs.setHighlighted("dashboard", true)
                JsonConverter.broadcastDataChange(context, "highlight_items_data_type")
                unlockedIn = group
            }
        }
        unlockedIn
    }

    /**
     * Wraps the returned array under `categories`; a null response gives null.
     */
    fun getGroupCategories(): JsonObject? = runSafely {
        remoteApi.returnChoices()?.let {
            val result = JsonObject()
            result.categories = it
            result
        }
    }

    fun likeComment(postId: String, commentId: String, liked: Boolean): JsonObject? = runSafely {
        remoteApi.likeComment(postId, commentId, liked)?.also {
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_comment_liked"
                this.postId = postId
                this.commentId = commentId
                isLiked = liked
            })
        }
    }

    /**
     * Delegates to `remoteApi.getFollowers` with `id` as its argument.
     */
    fun getMembers(id: String?): JsonObject? = runSafely {
        remoteApi.getFollowers(id)
    }

    fun likePost(postId: String, liked: Boolean): JsonObject? = runSafely {
        remoteApi.likePost(postId, liked)?.also {
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_post_liked"
                this.postId = postId
                isLiked = liked
            })
        }
    }

    fun updateCoach(coach: JsonObject): JsonObject? = runSafely {
        remoteApi.updateCoach(coach)
    }

    fun getTrending(cursor: String?): JsonObject? = runSafely {
        remoteApi.getTrending(cursor)
    }

    /**
     * Stores both tokens from a successful response, which starts the session `runSafely` checks.
     */
    fun login(email: String, password: String): JsonObject? {
        return remoteApi.login(email, password)?.also {
            userPrefs.setAccessToken(it.accessToken)
            userPrefs.setRefreshToken(it.refreshToken)
        }
    }

    /**
     * Same upload-and-publish flow as `createPost`, and it broadcasts the same post-created
     * action.
     */
    fun editPost(postId: String, text: String, attachments: ArrayList<JsonObject>?): JsonObject? = runSafely {
        var post: JsonObject? = null
        val edited = remoteApi.editPost(postId, text, attachments?.let { toDataList(it) })
        if (edited != null) {
            uploadPostMedia(edited, attachments)
            JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
                communityAction = "community_action_post_created"
            })
            post = edited
        }
        post
    }

    fun getPost(postId: String): JsonObject? = runSafely {
        remoteApi.getPost(postId)
    }

    /**
     * Chooses the enable or disable request from the flag.
     */
    fun setGroupNotifications(groupId: String, enabled: Boolean): JsonObject? = runSafely {
        if (enabled) remoteApi.enableGroupNotifications(groupId) else remoteApi.disableGroupNotifications(groupId)
    }

    fun getComments(postId: String, cursor: String?): JsonObject? = runSafely {
        remoteApi.getComments(postId, cursor)
    }

    fun setUserNotifications(userId: String, enabled: Boolean): JsonObject? = runSafely {
        if (enabled) remoteApi.enableUserNotifications(userId) else remoteApi.disableUserNotifications(userId)
    }

    fun getMentions(cursor: String?): JsonObject? = runSafely {
        remoteApi.getNotifications(cursor)
    }

    fun getContentByType(type: String): JsonObject? = runSafely {
        remoteApi.getTypeList(type)
    }

    /**
     * `wasCompleted` is read before any writes, so rewards are granted only on the transition to
     * completed. Non-null answers are saved, and any answer marks the reflection started.
     */
    fun completeReflection(id: String, date: String, elements: Map<String, String>): JsonObject? = runSafely {
        val result = JsonObject()
        val reflection = localStore.getReflection(id, date)
        val wasCompleted = reflection.isCompleted()
        if (reflection != null) {
            setStartDate(reflection, date)
        }
        for (elementId in elements.keys) {
            elements[elementId]?.let { localStore.saveElementAnswer(elementId, date, it) }
        }
        if (elements.isNotEmpty()) {
            localStore.markReflectionStarted(id, date)
        }
        val saved = localStore.getReflectionElements(id, date)
        // Survey elements may stay unanswered. Example: three elements where the only unanswered
        // one is a survey count as all answered. A missing element list counts as not answered.
        val allAnswered = saved?.all { it.survey || it.userValue != null } == true
        if (!wasCompleted && allAnswered) {
            // The set keeps one power event per element id.
            val poweredElements = HashSet<String>()
            saved?.forEach { element ->
                if ((element.value.power ?: 0f) > 0) {
                    poweredElements.add(element.id)
                }
            }
            val now = System.currentTimeMillis()
            localStore.markReflectionCompleted(id, date, now)
            // For a reflection that has not expired: its own power, each powered element, and each
            // linked tool unlock are recorded, and `rewarded` is set. An expired reflection is
            // still completed, but without rewards.
            if (!isTimestampExpired(reflection)) {
                reflection.power?.takeIf { it > 0 }?.let { power ->
                    val powerType = reflection.powerType
                    val recordId = UUID.randomUUID().toString()
                    addPowerPoints(recordId, "reflection", now, id, date, 0, null)
                    if (powerType != null) {
                        setGymFlagsInternal(result, powerType, power)
                    }
                }
                if (poweredElements.size > 0) {
                    for (elementId in poweredElements) {
                        val recordId = UUID.randomUUID().toString()
                        addPowerPoints(recordId, "reflection_element", now, elementId, date, 0, null)
                    }
                }
                reflection.toolIds?.map { it.asString }?.forEach { toolId ->
                    unlockTool(toolId)
                }
                result.rewarded = true
            }
        }
        // Uploads run on every call, including partial saves, and failures are swallowed per
        // reflection.
        syncChallenges()
        JsonConverter.broadcastDataChange(context, "reflection_data_type")
        result
    }

    fun getUserProfile(userId: String): JsonObject? = runSafely {
        remoteApi.getUser(userId)
    }

    /**
     * Stores the returned tokens, as login does, so a successful reset signs the user in.
     */
    fun resetPassword(email: String?, password: String, code: String): JsonObject? {
        return remoteApi.resetPassword(email, password, code)?.also {
            userPrefs.setAccessToken(it.accessToken)
            userPrefs.setRefreshToken(it.refreshToken)
        }
    }

    fun getUserPosts(userId: String, cursor: String?): JsonObject? = runSafely {
        remoteApi.getUserPosts(userId, cursor)
    }

    fun getSubscription(): JsonObject? = runSafely {
        remoteApi.getSubscription()
    }

    /**
     * Clears the pending avatar. The profile and the community feed are notified separately.
     */
    fun setAvatarUrl(url: String?) {
        userPrefs.setAvatarUrl(url)
        userPrefs.setPendingAvatar(null)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
        JsonConverter.broadcastDataChange(context, "community_data_type", Bundle().apply {
            communityAction = "community_action_avatar_updated"
        })
    }

    fun getDay(date: String): JsonObject? = runSafely {
        // Expiry is reported as BR009 with the subscription info in the body. No sync or fetch is
        // attempted.
        if (isSubscriptionExpired()) {
            // The error body is a copy of the stored subscription, with the original attached as
            // `subscriptionInfo`.
            val body = userPrefs.subscription?.deepCopy() ?: JsonObject()
            body.subscriptionInfo = userPrefs.subscription
            throw ApiException(400, "BR009", null, body)
        }
        // Best-effort upload of pending items. Failures, including a missing session, are only
        // logged and never reach `runSafely`'s alert handling.
        try {
            uploadPendingTasks()
            uploadPendingSessions()
            syncChallenges()
            uploadPendingLogs()
        } catch (e: Throwable) {
            Log.e(TAG, "unable to sync days")
        }

        // Trims already completed entries from the error body before rethrowing it.
        fun rejectDay(error: ApiException): Nothing {
            // Removes completed reflections from the front of the list and stops at the first
            // incomplete one. Each visited item gets its day attached by calling `getDay` for that
            // date. Example: [done, open, done] becomes [open, done].
            fun JsonArray.removeFirstCompletedReflection() {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next().asJsonObject
                    val dayDate = item.dayDate
                    item.day = dayDate?.let { getDayOrNull(it) }
                    if (item.day?.getReflection()?.isCompleted() != true) {
                        break
                    }
                    iterator.remove()
                }
            }

            // Removes leading items until one has a date and id whose visualization is not stored
            // locally. Items missing either field are removed.
            fun JsonArray.removeFirstCompletedVisualization() {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next().asJsonObject
                    val dayDate = item.dayDate
                    val visualizationId = item.visualizationId
                    if (dayDate != null && visualizationId != null &&
                        localStore.getVisualization(dayDate, visualizationId) == null
                    ) {
                        return
                    }
                    iterator.remove()
                }
            }

            val body = error.response
            body.incompleteItems.reflections?.removeFirstCompletedReflection()
            body.incompleteItems.visualizations?.removeFirstCompletedVisualization()
            body.overdueItems.reflections?.removeFirstCompletedReflection()
            throw error
        }

        // For a stored pause day, the data is refreshed and the call is rejected with `BR006`
        // carrying it. Without local data, `UnknownHostException` is thrown instead.
        if (localStore.getDayType(date) == "pause_day") {
            val pausedDay = loadDay(date)
            if (pausedDay != null) {
                rejectDay(ApiException(400, "BR006", null, pausedDay))
            }
            throw UnknownHostException()
        }

        // On a local miss, the profile is pushed first, and the day is fetched only when that
        // returns a profile. A `BR006` during the fetch stores the pause data and rejects.
        var day = localStore.getDayContent(date)
        if (day == null) {
            val profile = remoteApi.updateProfile(userPrefs.profileUpdate)
            day = if (profile != null) {
                userPrefs.setProfileSynced(true)
                userPrefs.saveProfile(profile)
                try {
                    val content = remoteApi.getDay(date)
                    if (content != null) {
                        localStore.saveDay(content)
                        localStore.getDayContent(date)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    if (e is ApiException && e.code == "BR006") {
                        e.response?.let {
                            localStore.setDayStatus(date, it.dayStatus)
                            localStore.savePauseDay(it)
                        }
                        rejectDay(e)
                    }
                    throw e
                }
            } else {
                null
            }
        }
        // Slot times are applied to the returned object on every read; they are not persisted
        // here.
        if (day != null) {
            day.getFocus()?.let { setDueDate(it, date) }
            day.getChallenges()?.let { setChallengeDates(it, date) }
            day.getReflection()?.let { setStartDate(it, date) }
        }
        day
    }

    /**
     * Fetches the coach and stores it as the account in prefs.
     */
    fun getLastDay(): JsonObject? = runSafely {
        remoteApi.getCoach()?.also {
            userPrefs.saveAccount(it)
        }
    }

    fun setCommunityRemindersEnabled(enabled: Boolean) {
        userPrefs.setCommunityRemindersEnabled(enabled)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun setBio(bio: String?) {
        userPrefs.setBio(bio)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun setWebsite(website: String?) {
        userPrefs.setWebsite(website)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    fun setProfilePrivate(isPrivate: Boolean) {
        userPrefs.setProfilePrivate(isPrivate)
        JsonConverter.broadcastDataChange(context, "user_profile_data")
    }

    // The module library, one page at a time.
    fun getSessionById(cursor: String?): JsonObject? = runSafely {
        // Pages through `remoteApi.getGroupLogs` by cursor.
        remoteApi.getGroupLogs(cursor)
    }

    // The community feed of new posts, one page at a time.
    fun getRecord(cursor: String?): JsonObject? = runSafely {
        // Pages through `remoteApi.getUserPhotos` by cursor.
        remoteApi.getUserPhotos(cursor)
    }

    // Whether there are community notifications the user has not seen.
    fun getCurrentUser(): JsonObject? = runSafely {
        // Passes `remoteApi.getCurrentUser()` through unchanged.
        remoteApi.getCurrentUser()
    }

    // Marks the community notifications as seen.
    fun getSummary(): JsonObject? = runSafely {
        // Passes `remoteApi.getRewards()` through unchanged.
        remoteApi.getRewards()
    }

    // Accepts the follow request of the given user.
    fun removeFollower(userId: String): JsonObject? = runSafely {
        // Sends `userId` to `remoteApi.getMonthSummary` and returns its result.
        remoteApi.getMonthSummary(userId)
    }

    // Fetches the user's saboteur assessment again and keeps it.
    val activeSession: JsonObject?
        get() = runSafely {
            // Every read of this property makes the request. A null response leaves the stored
            // value unchanged.
            remoteApi.getNotifications()?.also { userPrefs.saboteursAssessment = it }
        }

    // The terms page; it is read before sign-in too, so it needs no session.
    val profile: JsonObject?
        get() = remoteApi.getTermsPage()

    // Records that the user has agreed to the terms.
    fun createEmptyRecord(): JsonObject? = runSafely {
        // Sends a profile update containing only the accepted flag.
        remoteApi.updateProfile(JsonObject().apply { setTermsAccepted(true) })
    }

    // Asks for an upload URL and an avatar id for a new avatar of the given media type.
    fun requestAvatarUpload(type: String): JsonObject? = runSafely {
        // The returned id is what `updateAvatar` later sends.
        remoteApi.requestAvatarUpload(type)
    }

    // Makes the uploaded picture the profile's avatar.
    fun updateAvatar(avatarId: String?): JsonObject? = runSafely {
        // Sends a profile update containing only the avatar id; a null id is passed through as is.
        remoteApi.updateProfile(JsonObject().apply { setAvatarId(avatarId) })
    }
}
