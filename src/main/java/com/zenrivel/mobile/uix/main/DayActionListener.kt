/*
 * Host activity callback for choosing or dismissing an offered day.
 */
package com.zenrivel.mobile.uix.main

interface DayActionListener {

    fun onDaySelected(dayId: String, title: String?)

    fun onDayDismissed()
}
