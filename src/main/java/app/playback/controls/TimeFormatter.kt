/*
 * Formats seconds as minutes and two-digit seconds, dropping fractions.
 */
package app.playback.controls

import android.annotation.SuppressLint

@SuppressLint("DefaultLocale")
fun formatTime(seconds : Float) : String {
    val minutes = seconds / 60
    val remainingSeconds = seconds % 60
    // Example: 125.7 gives 2.095 minutes and 5.7 seconds, both truncated, so "2:05".
    return String.format("%d:%02d", minutes.toInt(), remainingSeconds.toInt())
}
