/*
 * Extension functions that turn an AudioItem's state into a status icon and status text. The
 * checks run in order: completed first, then locked, then (for text only) bonus, and available
 * otherwise. Times are printed in the device's default time zone, so 13:05 appears as "01:05 PM".
 */
package com.zenrivel.mobile.uix.day

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.data.provider.dueAt
import app.data.provider.isBonus
import app.data.provider.isCompleted
import app.data.provider.isLocked
import app.data.provider.scheduledAt
import app.data.provider.AudioItem
import com.zenrivel.xmobile.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val TIME_FORMATTER_AM = SimpleDateFormat("hh:mm a", Locale.US)

private fun formatTime(time: Long): String = TIME_FORMATTER_AM.format(Date(time))

/**
 * The bonus state has no icon of its own here: a bonus item that is neither completed nor locked
 * gets the star.
 */
fun AppCompatImageView.setImageStatus(item: AudioItem?) {
    when {
        item.isCompleted() -> setImageResource(R.drawable.ic_check)
        item.isLocked() -> setImageResource(R.drawable.ic_x_card_lock)
        else -> setImageResource(R.drawable.ic_x_star)
    }
}

fun AppCompatTextView.setTextStatus(item: AudioItem?) {
    when {
        item.isCompleted() -> setText(R.string.status_completed)
        item.isLocked() -> {
            // The unlock time is the item's scheduledAt value; if it is null, null is passed as
            // the format argument.
            val unlockTime = item.scheduledAt
            setText(context.getString(R.string.unlocks_at, unlockTime?.run { formatTime(this) }))
        }
        item.isBonus() -> {
            val bonusUntil = item.dueAt
            setText(context.getString(R.string.bonus_until, bonusUntil?.run { formatTime(this) }))
        }
        else -> setText(R.string.status_available)
    }
}
