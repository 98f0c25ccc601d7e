/*
 * Opens the journal activity, using the intent action string to choose whether it shows the daily
 * journal or the goal worksheet.
 */
package com.zenrivel.mobile.uix.journal

import android.content.Context
import android.content.Intent

fun Context.showDailyJournal() {
    startActivity(Intent(this, JournalXActivity::class.java).apply {
        action = "show_daily_journal"
    })
}

fun Context.showGoalWorksheet() {
    startActivity(Intent(this, JournalXActivity::class.java).apply {
        action = "show_goal_worksheet"
    })
}
