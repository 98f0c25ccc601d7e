/*
 * Works as a comparator returning -1, 0 or 1; day and time fields are never read, so any two dates
 * in the same month and year compare equal.
 */
package app.dataprovider

import java.util.Calendar

// Compares two calendars by year, then by month.
internal object CalendarComparator : (Calendar, Calendar) -> Int {
    override fun invoke(first: Calendar, second: Calendar): Int {
        return when {
            first.get(Calendar.YEAR) < second.get(Calendar.YEAR) -> -1
            first.get(Calendar.YEAR) > second.get(Calendar.YEAR) -> 1
            first.get(Calendar.MONTH) < second.get(Calendar.MONTH) -> -1
            first.get(Calendar.MONTH) > second.get(Calendar.MONTH) -> 1
            else -> 0
        }
    }

}
