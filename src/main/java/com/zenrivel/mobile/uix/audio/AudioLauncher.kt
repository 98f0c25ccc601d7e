package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setChallengeId
import app.data.provider.extras.setDayId
import app.data.provider.extras.setDayString

/**
 * Starts the challenge player with its id and day label as extras.
 */
fun Context.startChallenge(id: String, day: String) {
    startActivity(Intent(this, ChallengeAudioXActivity::class.java).apply {
        setChallengeId(id)
        setDayString(day)
    })
}

/**
 * Starts the FOD player, keyed by day id plus the day label.
 */
fun Context.startFod(dayId: String, day: String) {
    startActivity(Intent(this, FODAudioXActivity::class.java).apply {
        setDayId(dayId)
        setDayString(day)
    })
}
