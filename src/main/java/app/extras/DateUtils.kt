/*
 * Formats and parses day strings ("yyyy-MM-dd"), month strings and GMT clock times through shared
 * SimpleDateFormat instances, and the DateUtils object at the end forwards to these top-level
 * helpers. SimpleDateFormat keeps mutable state, so every use of a formatter is wrapped in
 * synchronized on that same formatter, which lets threads share them.
 */
package app.extras

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The day and month formatters use the device's default time zone, so day strings follow local
 * calendar days.
 */
private val dayFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
private val monthFormatter = SimpleDateFormat("yyyy-MM", Locale.US)
private val monthDayFormatter = SimpleDateFormat("MMMM d", Locale.US)
private val dayOfWeekFormatter = SimpleDateFormat("EEEE", Locale.US)
private val weekFormatter = SimpleDateFormat("EEE, MMM d", Locale.US)
private val shortMonthDayFormatter = SimpleDateFormat("MMM d", Locale.US)
private val yearFormatter = SimpleDateFormat("yyyy", Locale.US)
/**
 * GMT makes a millisecond count since midnight format as plain clock time with no offset:
 * formatTime(32400000) gives "09:00".
 */
private val timeFormatter = SimpleDateFormat("HH:mm", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("GMT")
}
private val timeAmPmFormatter = SimpleDateFormat("hh:mm a", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

/**
 * Unlike String.date, a malformed day makes parse throw ParseException here rather than return
 * null.
 */
fun parseDayCalendar(day: String): Calendar? {
    synchronized(dayFormatter) {
        return dayFormatter.parse(day)?.let {
            val cal = Calendar.getInstance()
            cal.time = it
            cal
        }
    }
}

/** Parses a "yyyy-MM-dd" day, or null if it can't be parsed. */
val String.date: Date?
    get() {
        synchronized(dayFormatter) {
            return runCatching {
                return@runCatching dayFormatter.parse(this@date)
            }.getOrNull()
        }
    }

fun formatDay(millis: Long): String {
    synchronized(dayFormatter) {
        return dayFormatter.format(Date(millis))
    }
}

val Calendar.dayString: String
    get() {
        synchronized(dayFormatter) {
            return dayFormatter.format(time)
        }
    }

/**
 * Integer division truncates toward zero: 119999 ms ago gives 1, and a future time gives a
 * negative count.
 */
fun minutesSince(timeMillis: Long): Long {
    return (System.currentTimeMillis() - timeMillis) / (1000 * 60)
}

val String.monthDay: String?
    get() {
        // The two locks are taken one after the other, never nested; malformed input throws here
        // as in parseDayCalendar.
        val date: Date? = synchronized(dayFormatter) { dayFormatter.parse(this) }
        return if (date != null) {
            synchronized(monthDayFormatter) { monthDayFormatter.format(date) }
        } else {
            null
        }
    }

val Calendar.monthString: String
    get() {
        synchronized(monthFormatter) {
            return monthFormatter.format(time)
        }
    }

fun formatTime(millis: Long): String {
    synchronized(timeFormatter) {
        return timeFormatter.format(Date(millis))
    }
}

fun formatTimeAmPm(millis: Long): String {
    synchronized(timeAmPmFormatter) {
        return timeAmPmFormatter.format(Date(millis))
    }
}

/**
 * Malformed text throws ParseException, and 0 is returned only if parse yields null; "09:30" gives
 * 34200000.
 */
val String.timeValue: Long
    get() {
        synchronized(timeFormatter) {
            timeFormatter.parse(this)?.let {
                return it.time
            }
            return 0L
        }
    }

/**
 * Returns false when either day is null or unparsable, and also when both are the same day.
 */
fun isDayBefore(firstDay: String?, secondDay: String?): Boolean {
    if (firstDay != null && secondDay != null) {
        val firstDate = firstDay.date
        val secondDate = secondDay.date
        if (firstDate != null && secondDate != null) {
            return firstDate.before(secondDate)
        }
    }
    return false
}

/**
 * The string must match today's "yyyy-MM-dd" text exactly, zero padding included.
 */
val String.isToday: Boolean
    get() {
        synchronized(dayFormatter) {
            val todayCal = Calendar.getInstance()
            val today = dayFormatter.format(todayCal.time)
            return this == today
        }
    }

/**
 * The names the callers use for the helpers above; each one forwards to the top-level helper.
 */
object DateUtils {
    fun formatDay(millis: Long): String = app.extras.formatDay(millis)

    fun formatCalendarDay(calendar: Calendar): String = calendar.dayString

    /**
     * Gives only year and month ("yyyy-MM"), not a day.
     */
    fun toApiDate(calendar: Calendar): String = calendar.monthString

    fun toCalendar(day: String): Calendar? = parseDayCalendar(day)

    fun formatMonthDay(day: String): String? = day.monthDay

    fun isDayBefore(firstDay: String?, secondDay: String?): Boolean = app.extras.isDayBefore(firstDay, secondDay)

    fun isToday(day: String): Boolean = day.isToday

    fun minutesSince(timeMillis: Long): Long = app.extras.minutesSince(timeMillis)

    /** "HH:mm" as ms since midnight, e.g. "09:00" gives 32400000. */
    fun timeOfDayMillis(time: String): Long = time.timeValue
}
