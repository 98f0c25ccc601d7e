/*
 * Context extensions that open ChallengeAudioXActivity or FODAudioXActivity, writing the given id
 * and the day string into the launch Intent through the extras property setters.
 */
package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.extras.challengeId
import app.extras.dayId
import app.extras.dayString

fun Context.startChallenge(id: String, day: String) {
    startActivity(Intent(this, ChallengeAudioXActivity::class.java).apply {
        challengeId = id
        dayString = day
    })
}

fun Context.startFod(dayId: String, day: String) {
    startActivity(Intent(this, FODAudioXActivity::class.java).apply {
        this.dayId = dayId
        dayString = day
    })
}
