/*
 * Declares the local storage contract for challenges, focuses, reflections, calendar days,
 * workouts, elements and days. Records carry a dirty flag. Progress setters default it to true,
 * getDirty methods read back rows whose flag matches, and the clear methods default it to false,
 * so a caller marks, collects, then clears. Most lookups take a day id and a step id.
 */
package com.zenrivel.dataprovider.local

interface LocalStore {
    fun clearAll()
    fun getChallenges(dayId: String, stepId: String): Array<Challenge>
    fun getChallengesFor(dayId: String): Array<Challenge>
    fun getChallenge(dayId: String, stepId: String): Challenge?
    fun insertChallenge(challenge: Challenge): Long
    /**
     * dirty defaults to true, so a plain call returns rows with the flag set.
     */
    fun getDirtyChallenges(dirty: Boolean = true): Array<Challenge>
    fun setChallengeCompleted(dayId: String, stepId: String, completedAt: Long, dirty: Boolean = true)
    fun setChallengeStarted(dayId: String, stepId: String, startedAt: Long, dirty: Boolean = true)
    /**
     * The flag value is a parameter, so passing true here sets it rather than clearing it.
     */
    fun clearChallengeDirtyFlag(dayId: String, stepId: String, dirty: Boolean = false)

    fun getFocus(dayId: String, stepId: String): Focus?
    fun insertFocus(focus: Focus): Long
    fun getDirtyFocuses(dirty: Boolean = true): Array<Focus>
    fun setFocusCompleted(dayId: String, stepId: String, completedAt: Long, dirty: Boolean = true)
    fun setFocusStarted(dayId: String, stepId: String, startedAt: Long, dirty: Boolean = true)
    fun clearFocusDirtyFlag(dayId: String, stepId: String, dirty: Boolean = false)

    fun getReflection(dayId: String, stepId: String): Reflection?
    fun insertReflection(reflection: Reflection): Long
    fun getDirtyReflections(dirty: Boolean = true): Array<Reflection>
    fun setReflectionCompleted(dayId: String, stepId: String, completedAt: Long, dirty: Boolean = true)
    /**
     * Marks a reflection dirty without touching its completion time.
     */
    fun setReflectionDirty(dayId: String, stepId: String, dirty: Boolean = true)
    fun clearReflectionDirtyFlag(dayId: String, stepId: String, dirty: Boolean = false)

    fun insertSessions(sessions: List<CalendarDay>): List<Long>
    fun getSessions(): Array<CalendarDay>
    /**
     * pauseCompleted defaults to true.
     */
    fun setCalendarDayCompleted(dayId: String, pauseCompleted: Boolean = true)

    fun insertWorkouts(workouts: ArrayList<ScheduledDay>): List<Long>
    fun getWorkout(dayId: String): ScheduledDay?

    fun insertElement(element: Element): Long
    fun getElements(dayId: String, stepId: String): Array<Element>
    fun getElementsOfDay(dayId: String, day: String): Array<Element>
    /**
     * Marks the element dirty unless dirty is passed as false.
     */
    fun updateElement(id: String, date: String, value: String, dirty: Boolean = true)
    /**
     * Unlike the other dirty queries, this one is limited to a single day id.
     */
    fun getDirtyElements(dayId: String, dirty: Boolean = true): Array<Element>
    /**
     * Clears flags for a whole day and step, not for a single element.
     */
    fun clearElementsDirtyFlag(dayId: String, stepId: String, dirty: Boolean = false)

    fun insertDay(day: Day): Long
    fun getDay(dayId: String): Day?
    fun deleteDay(dayId: String)
}
