/*
 * Keeps the app's daily program on the device by wrapping one Room database and its DAOs: days,
 * focus items, challenges, reflections and their elements, PQ logs, power points, audios, tool
 * groups, gym data, catch-ups and sync state. Save methods take Gson JSON from callers, pull out
 * the keys each table needs and keep the JSON as the row's value. Read methods load those rows and
 * rebuild JSON, merging locally recorded start and completion timestamps into the JSON flags. Mark
 * methods record local progress with the current time, pending getters return rows still flagged
 * dirty, and the synced methods clear those flags.
 */
package com.zenrivel.dataprovider.local

import android.content.Context
import androidx.room.Room
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.data.provider.*
import app.settings.AppSettings
import app.extras.DateUtils
import app.extras.toJsonObjectList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so the companion's getInstance is the only way to get a provider,
 * and every DAO field comes from the one database built in init.
 */
class LocalDataProvider private constructor(private val context: Context) {
    private val journalDao: CatchUpDao
    private val syncDao: SyncDao
    private val eventDao: GymDao
    private val powerDao: PowerDao
    private val tagDao: PowerPointsLog
    private val saboteurDao: SaboteurDao
    private val entryDao: PqLog
    private val dayDao: LocalStore
    private val scoreConfig: AppSettings
    private val database: PIDatabase
    private val syncScheduler: CompletedItemsHelper

    init {
        val builder=Room.databaseBuilder(context.applicationContext, PIDatabase::class.java, "pi_storage")
        // If the schema version changes without a migration, Room drops and recreates the tables,
        // so all local rows are lost, including dirty ones not yet uploaded.
        builder.fallbackToDestructiveMigration()
        database = builder.build()
        scoreConfig=AppSettings.getInstance(context.applicationContext)
        syncScheduler=CompletedItemsHelper.getInstance(context)
        dayDao=database.localStore()
        entryDao=database.pqLog()
        saboteurDao =database.saboteurDao()
        tagDao=database.powerPointsLog()
        powerDao= database.powerDao()
        eventDao = database.gymDao()
        syncDao=database.syncDao()
        journalDao=database.catchUpDao()
    }

    /**
     * The date is used only to look up the pause day. The stored catch-up JSON gets that day's
     * nextDay, or null when no pause day is stored for the date, which overwrites any nextDay it
     * had.
     */
    fun getDay(date: String): JsonObject? {
        val data = journalDao.getCatchUpData() ?: return null
        val item = data.value
        val pauseDay = journalDao.getPauseDay(date)
        item.setNextDay(pauseDay?.nextDay)
        return item
    }

    /**
     * Each stored rep count is capped at dailyMax before summing, e.g. with dailyMax 50 the values
     * 30 and 80 give 30 + 50 = 80.
     */
    fun getPqRepsTotal(): Int {
        return entryDao.getPqReps()
            .map { it.toInt().coerceAtMost(scoreConfig.dailyMax) }
            .sum()
    }

    fun getPqRepsForDate(date: String): Int {
        return entryDao.getPqRepsForDate(date)
    }

    /**
     * Returns null when there is no row or the row has no JSON. Completion is the JSON flag OR a
     * non-zero completedAt, so a locally completed reflection reads as completed. Both the element
     * groups and the survey groups are then refilled with the answers stored for this date.
     */
    fun getReflection(dayId: String, date: String): JsonObject? {
        val reflection = dayDao.getReflection(date, dayId) ?: return null
        val scheduledDay = reflection.value ?: return null
        scheduledDay.setCompleted(scheduledDay.isCompleted() || reflection.completedAt > 0)
        scheduledDay.setDayId(dayId)
        val fields = scheduledDay.getElements()?.map { it.asJsonObject }
        fields?.forEach { addElements(it, date) }
        val survey = scheduledDay.getSurvey()
        val surveyFields = survey?.let { it.getElements() }?.map { it.asJsonObject }
        surveyFields?.forEach { addElements(it, date) }
        return scheduledDay
    }

    // Fills the field with the stored answers of its elements
    private fun addElements(field: JsonObject?, date: String) {
        val filledItems = JsonArray()
        // With a null field or an id-less field no lookup happens, and the field ends up with an
        // empty children array.
        val id = field?.let { it.id }
        val stored = id?.let { dayDao.getElements(date, it) }
        if (stored != null) {
            for (item in stored) {
                val type = field?.let { it.getType() }
                // The decoding follows the type of the parent field, not of the stored element:
                // multi_select answers are parsed as a JSON array, audio answers as a JSON
                // primitive, and text_input or select answers are kept as the raw string. Elements
                // under any other type are not added.
                when (type) {
                    "multi_select" -> {
                        filledItems.add(item.value.also {
                            it.setPayload(item.userValue?.let { text -> gson.fromJson(text, JsonArray::class.java) })
                        })
                    }

                    "audio" -> {
                        filledItems.add(item.value.also {
                            it.setPayload(item.userValue?.let { text -> gson.fromJson(text, JsonPrimitive::class.java) })
                        })
                    }

                    "text_input", "select" -> {
                        filledItems.add(item.value.also { it.answer = item.userValue })
                    }
                }
            }
        }
        // Children are replaced wholesale, so only elements that have a stored row for this date
        // survive.
        field.children = filledItems
    }

    fun getReflectionElements(dayId: String, date: String): Array<Element>? {
        return dayDao.getElementsOfDay(date, dayId)
    }

    fun getAudio(name: String): JsonObject? {
        return saboteurDao.getSaboteur(name)?.value
    }

    /**
     * Returns an empty array, never null, when the DAO has no rows.
     */
    val audios: JsonArray
        get() {
            val items = JsonArray()
            saboteurDao.getAllSaboteurs()?.forEach { items.add(it.value) }
            return items
        }

    fun getToolGroup(name: String): JsonObject? {
        return powerDao.getPower(name)?.value
    }

    /**
     * Returns null both when the DAO returns null and when it returns no rows. When names repeat,
     * the later row overwrites the earlier one.
     */
    val toolGroups: Map<String, JsonObject?>?
        get() {
            val powerPoint = powerDao.getAllPowers() ?: return null
            if (powerPoint.isEmpty()) return null
            val result = HashMap<String, JsonObject?>()
            powerPoint.forEach { result[it.name] = it.value }
            return result
        }
    /**
     * A default SyncData is returned when none is stored, so callers never get null.
     */
    fun getSyncData(): SyncData =
        syncDao.getSyncData() ?: SyncData()

    /**
     * Entries that are not objects, or that lack a date, type or id, are skipped. The title falls
     * back to the id, e.g. {date, type, id: "d1"} with no title is stored with the title "d1".
     */
    fun saveDays(days: JsonArray) {
        val entities = days
            .mapNotNull { element ->
                val marked = element.takeIf { it.isJsonObject } ?: return@mapNotNull null
                val item = marked.asJsonObject
                if (item == null) return@mapNotNull null
                val date = item.getDate()
                val type = item.getType()
                val id = item.id
                if (date != null && type != null && id != null) {
                    CalendarDay(date, type, item.getTitle() ?: id, item.isCompleted())
                } else {
                    null
                }
            }
        dayDao.insertSessions(entities)
    }

    fun saveGym(gym: JsonArray) {
        eventDao.insertGym(Gym(value = gym))
    }

    fun saveSchedule(days: ArrayList<ScheduledDay>) {
        dayDao.insertWorkouts(days)
    }

    fun isScheduleSynced(): Boolean {
        // Today's date is in the device's default time zone. Locale.US keeps the digits ASCII so
        // they match the stored yyyy-MM-dd keys.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis()))
        return dayDao.getWorkout(date) != null
    }

    fun clearDays() {
        dayDao.clearAll()
    }

    fun deleteDay(date: String) {
        dayDao.deleteDay(date)
    }

    fun deletePqLog(uuid: String) {
        entryDao.deleteByDate(uuid)
    }

    fun deletePowerPoint(uuid: String) {
        tagDao.deletePowerPoints(uuid)
    }

    /**
     * Each of these mark methods stores the current wall-clock time. The readers below treat any
     * value above 0 as started or completed.
     */
    fun markFocusCompleted(id: String, date: String) {
        dayDao.setFocusCompleted(id, date, System.currentTimeMillis())
    }

    fun markFocusStarted(id: String, date: String) {
        dayDao.setFocusStarted(id, date, System.currentTimeMillis())
    }

    fun markChallengeStarted(id: String, date: String) {
        dayDao.setChallengeStarted(id, date, System.currentTimeMillis())
    }

    fun markChallengeCompleted(id: String, date: String) {
        dayDao.setChallengeCompleted(id, date, System.currentTimeMillis())
    }

    fun markComponentCompleted(itemId: String) {
        syncScheduler.setCompleted(itemId)
    }

    /**
     * Completing a reflection also marks the calendar day for that date as completed.
     */
    fun markReflectionCompleted(id: String, date: String, duration: Long) {
        dayDao.setReflectionCompleted(id, date, duration)
        dayDao.setCalendarDayCompleted(date)
    }

    fun markReflectionStarted(id: String, date: String) {
        dayDao.setReflectionDirty(id, date)
    }

    fun savePauseDay(value: JsonObject) {
        // Catch-ups already sent (not dirty) are removed before the new pause-day data is stored;
        // pending ones stay for the next upload.
        journalDao.removeNotDirtyCatchUp()
        journalDao.insertCatchUpData(CatchUpData(value = value))
    }

    /**
     * Before anything is stored, the reflection loses its log data and every top-level element
     * whose type is not text_input. If the day has no date or no id, nothing is written.
     */
    fun saveDay(day: JsonObject) {
        val focus = day.getFocus()
        val challenges = day.getChallenges()
        val postWorkout = day.getReflection()
        postWorkout.setLogData(null)
        postWorkout.getElements()?.removeAll(NotTextInputPredicate::isNotTextInput)
        val date = day.getDate()
        val dayId = day.id
        if (date != null && dayId != null) {
            dayDao.insertDay(Day(dayId, date, day))
            dayDao.insertFocus(Focus(dayId = dayId, date = date, value = focus))
            // The position is the index in the original array, so skipped entries leave gaps, e.g.
            // [a, entry without id, c] stores positions 0 and 2.
            challenges?.forEachIndexed { index, challenge ->
                val value = challenge?.asJsonObject ?: return@forEachIndexed
                val challengeId = value.id ?: return@forEachIndexed
                // The startedAt and completedAt values are the time of this save, not a time taken
                // from the JSON. A value of 0 means the JSON flag was false.
                dayDao.insertChallenge(
                    Challenge(
                        id = challengeId,
                        date = date,
                        dayId = dayId,
                        position = index,
                        startedAt = if (value.isStarted()) System.currentTimeMillis() else 0L,
                        completedAt = if (value.isCompleted()) System.currentTimeMillis() else 0L,
                        value = value
                    )
                )
            }
            // The elements are collected from the already filtered reflection. Survey groups are
            // flagged survey = true, and the reflection row is inserted before its element rows.
            val elements = ArrayList<Element>()
            val collector = ElementCollector(list = elements, date = date, dayId = dayId)
            postWorkout.getElements()?.forEach { collector.collectElements(it, false) }
            val survey = postWorkout.getSurvey()
            survey?.let { it.getElements() }?.forEach { collector.collectElements(it, true) }
            dayDao.insertReflection(Reflection(dayId, date, value = postWorkout))
            elements.forEach { dayDao.insertElement(it) }
        }
    }

    /**
     * This updates the stored answer that addElements later decodes by the field type.
     */
    fun saveElementAnswer(id: String, date: String, userValue: String) {
        dayDao.updateElement(id, date, userValue)
    }

    /**
     * With pending = true the records are stored dirty, so pendingPqLogs returns them.
     */
    fun savePqLogs(log: JsonArray, pending: Boolean = false) {
        val records = log.map { it.asJsonObject }
        // A record without a uuid maps to null and is left out of the list passed to
        // insertPqRecords.
        records.map historyRecord@{ record ->
            val id = record.uuid ?: return@historyRecord null
            // Without a stored charge, derive it from the latest score, the reps and the time passed
            val pq = record.pqCharge ?: run {
                // Example: a latest total of 40, 5 points and chargePerRep 2 give 50. A drain of
                // 0.5 per minute over 10 minutes gives 45. The result is capped at 100 from above
                // only. All records are inserted after the mapping, so each derived charge starts
                // from the latest row already in the database, not from earlier records in this
                // batch.
                val charge = (getTotalPower() ?: 0f) + (record.getPoints() ?: 0) * scoreConfig.chargePerRep
                var value = charge - scoreConfig.chargeDrainPerMinute * DateUtils.minutesSince(record.getCreatedAt() ?: 0L)
                if (value > 100f) {
                    value = 100f
                }
                value
            }
            // The derived charge goes with the record, so the server's copy of a pending log keeps it.
            record.pqCharge = pq
            // The date comes from the record, otherwise from its creation time formatted as a day,
            // otherwise it stays null.
            val itemDate = record.getDate()
                ?: record.getCreatedAt()?.let(DateUtils::formatDay)
            PQRecord(
                uuid = id,
                value = record,
                date = itemDate,
                pqRepsDiff = record.getPoints() ?: 0,
                dateMs = record.getCreatedAt() ?: 0L,
                pqCharge = pq,
                pqMuscle = record.pqMuscle ?: 0f,
                dirty = pending
            )
        }.filterNotNullTo(ArrayList()).let(entryDao::insertPqRecords)
    }

    /**
     * The row is read back by getJournalEvent using the same date and target.
     */
    fun setCatchUp(date: String, target: String, duration: Long, completed: Boolean) {
        journalDao.insertCatchUp(CatchUp(date, target, duration, completed))
    }

    /**
     * Wipes every table and also the completed-item state held by syncScheduler.
     */
    fun clearAll() {
        database.clearAllTables()
        syncScheduler.clear()
    }

    /**
     * The pause day stored here supplies nextDay when getDay is called with the same date.
     */
    fun setDayStatus(date: String, nextDay: String?) {
        journalDao.insertPauseDay(PauseDay(date, nextDay))
    }

    /**
     * Each synced method clears the dirty flag of one row, chosen by id and date.
     */
    fun markElementsSynced(id: String, date: String) {
        dayDao.clearElementsDirtyFlag(id, date)
    }

    /**
     * Records without a uuid are dropped. Unlike savePowerPoints, the third constructor argument
     * here is always false.
     */
    fun updatePowerPoints(log: JsonArray) {
        val items = log.map { it.asJsonObject }
        val points = items.map {
            val uuid = it.uuid
            if (uuid != null) PowerPointsRecord(uuid, it, false) else null
        }
        tagDao.insertPowerPoints(points.filterNotNullTo(ArrayList()))
    }

    fun markReflectionSynced(reflectionId: String, date: String) {
        dayDao.clearReflectionDirtyFlag(reflectionId, date)
    }

    fun savePowerPoints(log: JsonArray, active: Boolean) {
        val items = log.map { it.asJsonObject }
        val points = items.map {
            val uuid = it.uuid
            if (uuid != null) PowerPointsRecord(uuid, it, active) else null
        }
        tagDao.insertPowerPoints(points.filterNotNullTo(ArrayList()))
    }

    fun markChallengeSynced(id: String, date: String) {
        dayDao.clearChallengeDirtyFlag(id, date)
    }

    /**
     * Entries must be JSON objects, because asJsonObject throws for any other element. Objects
     * without a name are dropped.
     */
    fun saveAudios(saboteurs: JsonArray) {
        val records = saboteurs.map { element ->
            val item = element.asJsonObject ?: return@map null
            val name = item.getName() ?: return@map null
            Saboteur(name, item)
        }
        saboteurDao.insertSaboteurs(records.filterNotNullTo(ArrayList()))
    }

    fun markFocusSynced(id: String, date: String) {
        dayDao.clearFocusDirtyFlag(id, date)
    }

    /**
     * A saboteur_buster row is always written, even when its value is null. The five named rows
     * are written only when sage and its sagePowers object exist, and a missing key stores a null
     * value.
     */
    fun saveTools(powers: JsonObject) {
        val powerRecords = ArrayList<SagePower>()
        powerRecords.add(SagePower("saboteur_buster", powers.saboteurBuster))
        powers.sage?.let { sage ->
            sage.sagePowers?.asJsonObject?.let { item ->
                powerRecords.add(SagePower("activate", item.get("activate")?.asJsonObject))
                powerRecords.add(SagePower("navigate", item.get("navigate")?.asJsonObject))
                powerRecords.add(SagePower("empathize", item.get("empathize")?.asJsonObject))
                powerRecords.add(SagePower("innovate", item.get("innovate")?.asJsonObject))
                powerRecords.add(SagePower("explore", item.get("explore")?.asJsonObject))
            }
        }
        powerRecords.forEach(powerDao::insertPower)
    }

    /**
     * A null dayId returns every calendar day row. Otherwise it keeps the rows whose title
     * contains dayId, ignoring case.
     */
    fun getPqLogs(dayId: String?): JsonArray {
        val sessions = dayDao.getSessions()
        val matches = sessions.filter { dayId == null || it.title.contains(dayId, ignoreCase = true) }
        val records = JsonArray()
        matches.forEach {
            val item = JsonObject().also { item ->
                item.setType(it.type)
                item.setDate(it.date)
                item.setTitle(it.title)
                item.setDayId(it.date)
                item.setCompleted(it.completed)
            }
            records.add(item)
        }
        return records
    }

    fun saveSyncData(data: SyncData): Long {
        return syncDao.insertSyncData(data)
    }

    fun getJournalEvent(date: String, target: String): CatchUp? {
        return journalDao.getCatchUp(date, target)
    }

    fun getChallenge(id: String, date: String): Challenge? {
        return dayDao.getChallenge(id, date)
    }

    /**
     * Started and completed are each the JSON flag OR a timestamp above 0. A row without JSON is
     * added to the array as JsonNull.
     */
    fun getChallenges(date: String): JsonArray? {
        val entries = dayDao.getChallengesFor(date) ?: return null
        val challenges = JsonArray()
        entries.forEach {
            challenges.add(it.value?.also { item ->
                item.setStarted(item.isStarted() || it.startedAt > 0)
                item.setCompleted(item.isCompleted() || it.completedAt > 0)
            })
        }
        return challenges
    }

    /**
     * The whole day is assembled from its parts: the focus and challenges stored under the day's
     * id with their local timestamps merged, and the reflection looked up by the scheduled day's
     * own id.
     */
    fun getDayContent(date: String): JsonObject? {
        val calendarDay = dayDao.getDay(date) ?: return null
        val scheduledDay = calendarDay.value ?: return null
        val focus = dayDao.getFocus(date, calendarDay.id)
        val focusItem = if (focus != null) {
            focus.value?.also {
                it.setDayId(calendarDay.id)
                it.setStarted(it.isStarted() || focus.startedAt > 0)
                it.setCompleted(it.isCompleted() || focus.completedAt > 0)
            }
        } else {
            null
        }
        scheduledDay.setFocus(focusItem)
        val challenges = dayDao.getChallenges(date, calendarDay.id)?.let { staged ->
            JsonArray().also { list ->
                staged.forEach {
                    list.add(it.value?.also { item ->
                        item.setStarted(item.isStarted() || it.startedAt > 0)
                        item.setCompleted(item.isCompleted() || it.completedAt > 0)
                    })
                }
            }
        }
        scheduledDay.setChallenges(challenges)
        val dayItem = scheduledDay.id?.let { getReflection(it, date) }
        scheduledDay.setReflection(dayItem)
        // When the day has no challenges, the comparison with true fails, so notStarted is false
        // even if nothing else was started.
        if (scheduledDay.getStatusItem() != null) {
            // True while nothing of the day has been started or completed
            scheduledDay.getStatusItem().setNotStarted(
                !scheduledDay.getFocus().isStarted() && !scheduledDay.getFocus().isCompleted() &&
                        scheduledDay.getChallenges()?.toJsonObjectList()?.all { !it.isStarted() && !it.isCompleted() } == true &&
                        !scheduledDay.getReflection().isStarted() && !scheduledDay.getReflection().isCompleted()
            )
        }
        // The hint is normalized only when it is present and not empty text.
        scheduledDay.getFeedbackItem()?.let {
            val hint = it.hint
            if (hint != null && !it.isEmptyText) {
                it.setParsedValue(syncScheduler.normalize(hint))
            }
        }
        return scheduledDay
    }

    fun getDayType(date: String): String? {
        return dayDao.getWorkout(date)?.type
    }

    /**
     * Returns the JSON of the PQ records stored with dirty = true.
     */
    val pendingPqLogs: JsonArray
        get() {
            val log = JsonArray()
            val recordCanvas = entryDao.getDirtyPqLog()
            recordCanvas.forEach { log.add(it.value) }
            return log
        }
    fun getPendingCatchUps(): Array<CatchUp>? =
        journalDao.getDirtyCatchUp()

    fun getPendingChallenges(): Array<Challenge>? {
        return dayDao.getDirtyChallenges()
    }

    /**
     * Only dirty elements for the given date are returned.
     */
    fun getElements(date: String): Array<Element>? {
        return dayDao.getDirtyElements(date)
    }

    fun getPendingFocuses(): Array<Focus>? {
        return dayDao.getDirtyFocuses()
    }

    fun getPendingPowerPoints(): JsonArray {
        val items = JsonArray()
        tagDao.getDirtyPowerPointsLog().forEach { items.add(it.value) }
        return items
    }

    fun getPendingReflections(): Array<Reflection>? {
        return dayDao.getDirtyReflections()
    }

    fun getFocus(dayId: String, date: String): Focus? {
        return dayDao.getFocus(date, dayId)
    }

    /**
     * The focus (visualization) of that day once it is completed locally, or null.
     */
    fun getVisualization(date: String, id: String): Focus? {
        return dayDao.getFocus(date, id)?.takeIf { it.completedAt > 0 }
    }

    fun getGym(): JsonArray? {
        return eventDao.getGym()?.value
    }

    /**
     * Returns null when no record exists. Otherwise it is the latest charge minus the drain since
     * that record, floored at 0 but not capped above. Example: a charge of 60 with a drain of 0.5
     * gives 45 after 30 minutes and 0 after 200 minutes.
     */
    fun getTotalPower(): Float? {
        return entryDao.getLatestPqRecord()?.let {
            (it.pqCharge -
                    scoreConfig.chargeDrainPerMinute * DateUtils.minutesSince(it.dateMs))
                .takeIf { value -> value > 0 } ?: 0f
        }
    }


    val pqRepsHistory: List<PQRepsAndDate>
        get() = entryDao.getPqRepsAndDates()

    /**
     * Flattens one group's "elements" array into Element rows tied to the date, the day and the
     * group's id, which becomes stepId.
     */
    private class ElementCollector(
        private val list: ArrayList<Element>,
        private val date: String,
        private val dayId: String,
    ) {

        fun collectElements(
            field: JsonElement?,
            surveyScope: Boolean,
        ) {
            // A null field collects nothing. A field that is not an object makes asJsonObject
            // throw.
            val fieldItem = field?.asJsonObject
            val filteredFields = fieldItem
                ?.getAsJsonArray("elements")
                ?.asJsonArray

            val scopeItemId = fieldItem?.let { it.id }
            val scopeItemType = fieldItem?.let { it.getType() }

            filteredFields?.forEach { child ->
                val item = child?.asJsonObject ?: return@forEach
                val id = item.id ?: return@forEach
                // A group without an id collects nothing, and children without an id are skipped.
                // The type defaults to text_input when the group has none, and userValue is the
                // child's current answer.
                if (scopeItemId == null) return@forEach
                list.add(
                    Element(
                        id = id,
                        date = date,
                        dayId = dayId,
                        stepId = scopeItemId,
                        value = item,
                        userValue = item.answer,
                        type = scopeItemType ?: "text_input",
                        survey = surveyScope
                    )
                )
            }
        }
    }

    /**
     * Used with removeAll in saveDay, so only text_input elements remain. A non-object element
     * makes asJsonObject throw.
     */
    private object NotTextInputPredicate {
        fun isNotTextInput(field: JsonElement): Boolean {
            return field.asJsonObject.getType() != "text_input"
        }
    }

    companion object {
        private var instance: LocalDataProvider? = null

        /**
         * One instance per application: a new application (process) builds its own, on its
         * application context. Creation is synchronized so concurrent callers share one instance.
         */
        fun getInstance(context: Context): LocalDataProvider {
            return synchronized(LocalDataProvider::class) {
                // A new provider, with a newly built database, replaces the stored one whenever
                // the stored context is not the same object as the caller's application context.
                if (instance?.context !== context.applicationContext) {
                    instance = LocalDataProvider(context.applicationContext)
                }
                instance ?: throw RuntimeException()
            }
        }
    }
}
