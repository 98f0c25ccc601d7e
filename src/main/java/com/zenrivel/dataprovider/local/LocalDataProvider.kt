package com.zenrivel.dataprovider.local

import android.content.Context
import androidx.room.Room
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.pi.core.*
import app.settings.AppSettings
import app.extras.DateUtils
import com.pi.core.utils.toJsonObjectList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocalDataProvider private constructor(context: Context) {
    private val journalDao: CatchUpDao
    private val configDao: CatchUpDao2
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
        // Any schema change without a migration drops all local data instead of failing.
        builder.fallbackToDestructiveMigration()
        database = builder.build()
        scoreConfig=AppSettings.getInstance(context.applicationContext)
        syncScheduler=CompletedItemsHelper.getInstance(context)
        dayDao=database.localStore()
        database.prepare()
        entryDao=database.pqLog()
        saboteurDao =database.saboteurDao()
        tagDao=database.powerPointsLog()
        powerDao= database.powerDao()
        eventDao = database.gymDao()
        configDao=database.catchUpDao2()
        journalDao=database.catchUpDao()
    }

    fun getJournalEntry(date: String): JsonObject? {
        val data = journalDao.latestData() ?: return null
        val item = data.item ?: return null
        val pauseDay = journalDao.pauseDay(date)
        item.setNextDay(pauseDay?.nextDay)
        return item
    }

    /**
     * Each stored rep count is capped at maxRepsPerDay before summing. With a cap of 10, counts 12
     * and 5 give 15, not 17.
     */
    fun sumCapped(): Int {
        return entryDao.getPqReps()
            .map { it.toInt().coerceAtMost(scoreConfig.maxRepsPerDay) }
            .sum()
    }

    fun countEntries(date: String): Int {
        return entryDao.getPqRepsForDate(date)
    }

    fun loadDay(dayId: String, date: String): JsonObject? {
        val reflection = dayDao.getReflection(date, dayId) ?: return null
        val scheduledDay = reflection.value ?: return null
        // A day counts as completed if its JSON says so or if the stored reflection has a
        // completion time. The stored flag can only set completion, never clear it.
        scheduledDay.setCompleted(isCompleted(scheduledDay) || reflection.completedAt > 0)
        scheduledDay.setDayId(dayId)
        val fields = elementsOf(scheduledDay)?.map { it.asJsonObject }
        fields?.forEach { addElements(it, date) }
        val survey = surveyOf(scheduledDay)
        val surveyFields = survey?.let { elementsOf(it) }?.map { it.asJsonObject }
        surveyFields?.forEach { addElements(it, date) }
        return scheduledDay
    }

    // Fills the field with the stored answers of its elements
    private fun addElements(field: JsonObject?, date: String) {
        val filledItems = JsonArray()
        val id = field?.let { idOf(it) }
        val stored = id?.let { dayDao.getElements(date, it) }
        if (stored != null) {
            for (item in stored) {
                val type = field?.let { typeOf(it) }
                // Only these four field types get their stored answers restored. Elements of any
                // other type are left out of the rebuilt list.
                when (type) {
                    "multi_select" -> {
                        filledItems.add(item.value.also {
                            it.setPayload(item.text?.let { text -> gson().fromJson(text, JsonArray::class.java) })
                        })
                    }

                    "audio" -> {
                        filledItems.add(item.value.also {
                            it.setPayload(item.text?.let { text -> gson().fromJson(text, JsonPrimitive::class.java) })
                        })
                    }

                    "text_input", "select" -> {
                        filledItems.add(item.value.also { it.setTextValue(item.text) })
                    }
                }
            }
        }
        // Children are always replaced, so a field without stored answers ends up with an empty
        // array and loses its original elements.
        field.setChildren(filledItems)
    }

    fun getItems(dayId: String, date: String): Array<Element>? {
        return dayDao.getElementsOfDay(date, dayId)
    }

    fun getSaboteur(name: String): JsonObject? {
        return saboteurDao.find(name)?.item
    }

    val allSaboteurs: JsonArray
        get() {
            val items = JsonArray()
            saboteurDao.all().forEach { items.add(it.item) }
            return items
        }

    fun getPower(name: String): JsonObject? {
        return powerDao.find(name)?.item
    }

    val powerMap: Map<String, JsonObject?>?
        get() {
            val powerPoint = powerDao.all()
            // Returns null, not an empty map, when no powers are stored.
            if (powerPoint.isEmpty()) return null
            val result = HashMap<String, JsonObject?>()
            powerPoint.forEach { result[it.name] = it.item }
            return result
        }
    val settings: SyncData
        get() = configDao.load() ?: SyncData()

    fun saveDayRecords(days: JsonArray) {
        val entities = days
            .mapNotNull { element ->
                val marked = element.takeIf { it.t() } ?: return@mapNotNull null
                val item = marked.asJsonObject
                if (item == null) return@mapNotNull null
                val date = dateOf(item)
                val type = typeOf(item)
                val id = entryIdOf(item)
                // Entries missing a date, type or id are dropped rather than stored partly.
                if (date != null && type != null && id != null) {
                    CalendarEntity(date, type, id, isCompleted(item))
                } else {
                    null
                }
            }
        dayDao.insertSessions(entities)
    }

    fun logGymSession(gym: JsonArray) {
        eventDao.insertGym(Gym(value = gym))
    }

    fun saveDays(days: ArrayList<ScheduleEntity>) {
        dayDao.insertWorkouts(days)
    }

    fun hasDayToday(): Boolean {
        // Locale.US keeps ASCII digits whatever the device locale. The date itself follows the
        // device time zone.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis()))
        return dayDao.getWorkout(date) != null
    }

    fun clearAllDays() {
        dayDao.clearAll()
    }

    fun deleteDay(date: String) {
        dayDao.deleteDay(date)
    }

    fun deleteEntry(uuid: String) {
        entryDao.deleteByDate(uuid)
    }

    fun deleteTag(uuid: String) {
        tagDao.deletePowerPoints(uuid)
    }

    fun markComplete(id: String, date: String) {
        dayDao.setFocusCompleted(id, date, System.currentTimeMillis())
    }

    fun markSkipped(id: String, date: String) {
        dayDao.setFocusStarted(id, date, System.currentTimeMillis())
    }

    fun markPending(id: String, date: String) {
        dayDao.setChallengeStarted(id, date, System.currentTimeMillis())
    }

    fun markDone(id: String, date: String) {
        dayDao.setChallengeCompleted(id, date, System.currentTimeMillis())
    }

    fun scheduleSync(itemId: String) {
        syncScheduler.schedule(itemId)
    }

    fun recordDuration(id: String, date: String, duration: Long) {
        // Recording a duration also marks the whole calendar day for that date as completed.
        dayDao.setReflectionCompleted(id, date, duration)
        dayDao.setCalendarDayCompleted(date)
    }

    fun removeItem(id: String, date: String) {
        dayDao.clearCalendarDayDirtyFlag(id, date)
    }

    fun saveJournalEntry(value: JsonObject) {
        // The dirty marker is cleared before inserting the new entry, so the freshly saved data is
        // not treated as pending.
        journalDao.clearDirty()
        journalDao.insertData(CatchUpDataRecord(item = value))
    }

    fun saveDayWithItems(day: JsonObject) {
        val focus = focusOf(day)
        val challenges = itemsOf(day)
        val postWorkout = logOf(day)
        postWorkout.setLogData(null)
        // Before storing, the log data is cleared and every element that is not text_input is
        // removed. Only text answers are kept in the stored log and collected below.
        elementsOf(postWorkout)?.removeAll(NotTextInputPredicate::isNotTextInput)
        val date = dateOf(day)
        val dayId = idOf(day)
        if (date != null && dayId != null) {
            dayDao.insertDay(CalendarDay(dayId, date, day))
            dayDao.insertFocus(Focus(dayId = dayId, date = date, value = focus))
            // orderInDay is the position in the incoming array. Skipped entries still use up an
            // index, so stored orders can have gaps.
            challenges?.forEachIndexed { index, challenge ->
                val value = challenge?.asJsonObject ?: return@forEachIndexed
                val challengeId = idOf(value) ?: return@forEachIndexed
                dayDao.insertChallenge(
                    Challenge(
                        itemId = challengeId,
                        date = date,
                        dayId = dayId,
                        orderInDay = index,
                        startedAt = if (isStarted(value)) System.currentTimeMillis() else 0L,
                        completedAt = if (isCompleted(value)) System.currentTimeMillis() else 0L,
                        value = value
                    )
                )
            }
            // Elements are collected from the log only after it has been trimmed above, so just
            // text_input fields contribute. Survey fields are flagged with survey = true.
            val elements = ArrayList<Element>()
            val collector = ElementCollector(list = elements, date = date, dayId = dayId)
            elementsOf(postWorkout)?.forEach { collector.collectElements(it, false) }
            val survey = surveyOf(postWorkout)
            survey?.let { elementsOf(it) }?.forEach { collector.collectElements(it, true) }
            dayDao.insertReflection(Reflection(dayId, date, value = postWorkout))
            elements.forEach { dayDao.insertElement(it) }
        }
    }

    fun saveUserValue(id: String, date: String, userValue: String) {
        dayDao.updateElement(id, date, userValue)
    }

    fun saveLogEntries(log: JsonArray, uploaded: Boolean = false) {
        val records = log.map { it.asJsonObject }
        // A record without a uuid maps to null rather than being dropped, so the list passed to
        // insertPqRecords can contain nulls.
        records.map historyRecord@{ record ->
            val id = uuidOf(record) ?: return@historyRecord null
            // Without a stored charge, derive it from the latest score, the reps and the time passed
            val pq = storedValueOf(record) ?: run {
                // Without a stored charge, the latest score plus the reps' charge is used, minus
                // the drain over the minutes since the record's timestamp. For example, with score
                // 40, 3 reps at 5 per rep and a drain of 0.5 per minute over 10 minutes: 40 + 15 -
                // 5 = 50. A missing score, reps count or timestamp counts as 0.
                val charge = (getScore() ?: 0f) + (repsOf(record) ?: 0) * scoreConfig.chargePerRep
                var value = charge - scoreConfig.chargeDrainPerMinute * DateUtils.minutesSince(timestampOf(record) ?: 0L)
                // The result is only capped at 100 from above. A long gap can leave it negative,
                // and it is stored that way.
                if (value > 100f) {
                    value = 100f
                }
                value
            }
            // A missing date falls back to the day formatted from the timestamp. It stays null
            // only when both are missing.
            val itemDate = dateOf(record)
                ?: timestampOf(record)?.let(DateUtils::formatDay)
            PQRecord(
                uuid = id,
                value = record,
                dateMs = itemDate,
                reps = repsOf(record) ?: 0,
                timestampValue = timestampOf(record) ?: 0L,
                pqCharge = pq,
                weight = weightOf(record) ?: 0f,
                imported = uploaded
            )
        }.let(entryDao::insertPqRecords)
    }

    fun addJournalEvent(date: String, target: String, duration: Long, completed: Boolean) {
        journalDao.insertRecord(CatchUpRecord(date, target, duration, completed))
    }

    fun clearCaches() {
        database.d()
        syncScheduler.clear()
    }

    fun addJournalNote(date: String, nextDay: String?) {
        journalDao.insertPauseDay(PauseDay(date, nextDay))
    }

    fun resetItem(id: String, date: String) {
        dayDao.clearElementsDirtyFlag(id, date)
    }

    fun saveTimeline(log: JsonArray) {
        val items = log.map { it.asJsonObject }
        val points = items.map {
            val uuid = uuidOf(it)
            if (uuid != null) PowerPoint(uuid, it, false) else null
        }
        dayDao.insertPowerPoints(points)
    }

    fun deleteReflection(reflectionId: String, date: String) {
        dayDao.clearReflectionDirtyFlag(reflectionId, date)
    }

    fun saveTags(log: JsonArray, active: Boolean) {
        val items = log.map { it.asJsonObject }
        val points = items.map {
            val uuid = uuidOf(it)
            if (uuid != null) PowerPoint(uuid, it, active) else null
        }
        tagDao.insertPowerPoints(points)
    }

    fun resetStatus(id: String, date: String) {
        dayDao.clearChallengeDirtyFlag(id, date)
    }

    fun saveSaboteurs(saboteurs: JsonArray) {
        val records = saboteurs.map { element ->
            val item = element.asJsonObject ?: return@map null
            val name = saboteurNameOf(item) ?: return@map null
            SaboteurRecord(name, item)
        }
        saboteurDao.insertAll(records)
    }

    fun clearItem(id: String, date: String) {
        dayDao.clearFocusDirtyFlag(id, date)
    }

    fun savePowers(powers: JsonObject) {
        val powerRecords = ArrayList<SagePowerRecord>()
        // The buster record is added even when its value is null. The five sage powers are added
        // only when the sage element exists.
        powerRecords.add(SagePowerRecord("saboteur_buster", busterOf(powers)))
        sageOf(powers)?.let { sage ->
            sageElementOf(sage)?.asJsonObject?.let { item ->
                powerRecords.add(SagePowerRecord("activate", item.B("activate")?.asJsonObject))
                powerRecords.add(SagePowerRecord("navigate", item.B("navigate")?.asJsonObject))
                powerRecords.add(SagePowerRecord("empathize", item.B("empathize")?.asJsonObject))
                powerRecords.add(SagePowerRecord("innovate", item.B("innovate")?.asJsonObject))
                powerRecords.add(SagePowerRecord("explore", item.B("explore")?.asJsonObject))
            }
        }
        powerRecords.forEach(powerDao::insert)
    }

    fun searchLogsByName(dayId: String?): JsonArray {
        val sessions = dayDao.getSessions()
        // A null dayId matches every session. Otherwise the match ignores case.
        val matches = sessions.filter { dayId == null || it.id.equals(dayId, ignoreCase = true) }
        val records = JsonArray()
        matches.forEach {
            val item = JsonObject().also { item ->
                item.setType(it.type)
                item.setDate(it.date)
                item.setId(it.id)
                item.setCompleted(it.completed)
            }
            records.add(item)
        }
        return records
    }

    fun saveSettings(data: SyncData): Long {
        return configDao.save(data)
    }

    fun getJournalEvent(date: String, target: String): CatchUpRecord? {
        return journalDao.getRecord(date, target)
    }

    fun getChallenge(id: String, date: String): Challenge? {
        return dayDao.getChallenge(id, date)
    }

    fun getItemsForDate(date: String): JsonArray? {
        val entries = dayDao.getChallengesFor(date) ?: return null
        val challenges = JsonArray()
        entries.forEach {
            challenges.add(it.value?.also { item ->
                item.setStarted(isStarted(item) || it.startedAt > 0)
                item.setCompleted(isCompleted(item) || it.completedAt > 0)
            })
        }
        return challenges
    }

    fun getDayData(date: String): JsonObject? {
        val calendarDay = dayDao.getDay(date) ?: return null
        val scheduledDay = calendarDay.value ?: return null
        val focus = dayDao.getFocus(date, calendarDay.dayId)
        val focusItem = if (focus != null) {
            focus.value?.also {
                it.setDayId(calendarDay.dayId)
                it.setStarted(isStarted(it) || focus.startedAt > 0)
                it.setCompleted(isCompleted(it) || focus.completedAt > 0)
            }
        } else {
            null
        }
        scheduledDay.setFocus(focusItem)
        // When no challenges are stored, items are set to null rather than to an empty array.
        val challenges = dayDao.getChallenges(date, calendarDay.dayId)?.let { staged ->
            JsonArray().also { list ->
                staged.forEach {
                    list.add(it.value?.also { item ->
                        item.setStarted(isStarted(item) || it.startedAt > 0)
                        item.setCompleted(isCompleted(item) || it.completedAt > 0)
                    })
                }
            }
        }
        scheduledDay.setItems(challenges)
        // The log is rebuilt from stored answers using the day's own id, and becomes null when the
        // day has no id or no stored reflection.
        val dayItem = idOf(scheduledDay)?.let { loadDay(it, date) }
        scheduledDay.setLog(dayItem)
        // Only computed when the day carries a status item. A null items list yields false because
        // of the "== true" check.
        if (hasValue(statusItemOf(scheduledDay))) {
            // True while nothing of the day has been started or completed
            statusItemOf(scheduledDay).setNotStarted(
                !isStarted(focusOf(scheduledDay)) && !isCompleted(focusOf(scheduledDay)) &&
                        itemsOf(scheduledDay)?.toJsonObjectList()?.all { !isStarted(it) && !isCompleted(it) } == true &&
                        !isStarted(logOf(scheduledDay)) && !isCompleted(logOf(scheduledDay))
            )
        }
        scheduledDay.feedbackItem()?.let {
            val hint = it.hint
            // Normalization runs only when a hint exists and the item's text is not empty, so
            // otherwise the parsed value is left as it was.
            if (hint != null && !it.isEmptyText) {
                it.setParsedValue(syncScheduler.normalize(hint))
            }
        }
        return scheduledDay
    }

    fun getNote(date: String): String? {
        return dayDao.getWorkout(date)?.note
    }

    val recentLogs: JsonArray
        get() {
            val log = JsonArray()
            val recordCanvas = entryDao.getAllPqRecords()
            recordCanvas.forEach { log.add(it.value) }
            return log
        }
    val journalEvents: Array<CatchUpRecord?>?
        get() = journalDao.allRecords()

    fun getAllEntries(): Array<Challenge?>? {
        return dayDao.getAllChallenges()
    }

    fun getElementsForDate(date: String): Array<Element>? {
        return dayDao.getAllElements(date)
    }

    fun getAllFocuses(): Array<Focus>? {
        return dayDao.getAllFocuses()
    }

    fun getAllTags(): JsonArray {
        val items = JsonArray()
        tagDao.getAll().forEach { items.add(it.item) }
        return items
    }

    fun getAllNotes(): Array<Reflection>? {
        return dayDao.getAllReflections()
    }

    fun getDayItem(dayId: String, date: String): Focus? {
        return dayDao.getFocus(date, dayId)
    }

    fun getLastGymSession(): JsonArray? {
        return eventDao.getGym()?.value
    }

    /**
     * The current score is the latest stored charge minus the drain for the minutes since that
     * record. Any result of zero or below becomes 0f, and null means no record exists yet.
     */
    fun getScore(): Float? {
        return entryDao.getLatestPqRecord()?.let {
            (it.pqCharge -
                    scoreConfig.chargeDrainPerMinute * DateUtils.minutesSince(it.timestampValue))
                .takeIf { value -> value > 0 } ?: 0f
        }
    }


    val logEntries: List<PQRepsAndDate?>?
        get() = entryDao.getPqRepsAndDates()

    private class ElementCollector(
        private val list: ArrayList<Element>,
        private val date: String?,
        private val dayId: String?,
    ) {

        fun collectElements(
            field: JsonElement?,
            surveyScope: Boolean,
        ) {
            val fieldItem = field?.asJsonObject
            val filteredFields = fieldItem
                ?.E("elements")
                ?.asJsonArray

            val scopeItemId = fieldItem?.let { idOf(it) }
            val scopeItemType = fieldItem?.let { typeOf(it) }

            filteredFields?.forEach { child ->
                val item = child?.asJsonObject ?: return@forEach
                val id = idOf(item) ?: return@forEach
                // Elements of a field without an id are skipped entirely. A field without a type
                // is recorded as text_input.
                if (scopeItemId == null) return@forEach
                list.add(
                    Element(
                        itemId = id,
                        date = date,
                        dayId = dayId,
                        scopeId = scopeItemId,
                        value = item,
                        text = item.userValueOf(),
                        scopeType = scopeItemType ?: "text_input",
                        survey = surveyScope
                    )
                )
            }
        }
    }

    private object NotTextInputPredicate {
        fun isNotTextInput(field: JsonElement): Boolean {
            return typeOf(field.asJsonObject) != "text_input"
        }
    }

    companion object {
        private var instance: LocalDataProvider? = null

        /**
         * The first caller's context builds the single instance, and only its application context
         * is kept by the database and settings. Creation is synchronized so concurrent callers
         * share one instance.
         */
        fun obtain(context: Context): LocalDataProvider {
            return synchronized(LocalDataProvider::class) {
                if (instance == null) {
                    instance = LocalDataProvider(context)
                }
                instance ?: throw RuntimeException()
            }
        }
    }
}
