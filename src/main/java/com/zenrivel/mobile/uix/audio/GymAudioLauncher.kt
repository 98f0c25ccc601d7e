/*
 * Two overloads of startGymAudioSession open GymAudioXActivity with the gym item id and an
 * optional header. They differ only in how the background is passed: as a string in backgroundUri,
 * or as a resource id in backgroundId.
 */
package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.extras.backgroundId
import app.extras.backgroundUri
import app.extras.gymItemId
import app.extras.header

fun Context.startGymAudioSession(gymItemId: String, headerString: String?, packageName: String?) {
    startActivity(Intent(this, GymAudioXActivity::class.java).apply {
        this.gymItemId = gymItemId
        header = headerString
        // The packageName argument is stored as backgroundUri and may be null.
        backgroundUri = packageName
    })
}

fun Context.startGymAudioSession(gymItemId: String, headerString: String?, bg: Int) {
    startActivity(Intent(this, GymAudioXActivity::class.java).apply {
        this.gymItemId = gymItemId
        header = headerString
        backgroundId = bg
    })
}
