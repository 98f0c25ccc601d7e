package com.zenrivel.mobile.util

/**
 * Whole hours of a millisecond duration, e.g. 5,400,000 ms gives 1.
 */
fun Long.toHoursPart(): Int = (this / 3_600_000L).toInt()
/**
 * Minutes left after whole hours, e.g. 5,400,000 ms gives 30.
 */
fun Long.toMinutesPart(): Int {return ((this % 3_600_000L) / 60_000L).toInt() }
