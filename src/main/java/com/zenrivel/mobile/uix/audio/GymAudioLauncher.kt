package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setBackgroundId
import app.data.provider.extras.setBackgroundUri
import app.data.provider.extras.setGymItemId
import app.data.provider.extras.setHeader

/**
 * Variant whose background is given as a package name, stored through setBackgroundUri.
 */
fun Context.startGymAudioSession(gymItemId: String, headerString: String?, packageName: String?) {
    startActivity(Intent(this, GymAudioXActivity::class.java).apply {
        setGymItemId(gymItemId)
        setHeader(headerString)
        setBackgroundUri(packageName)
    })
}

/**
 * Variant whose background is a resource id. Both variants start the same screen and differ only
 * in this extra.
 */
fun Context.startGymAudioSession(gymItemId: String, headerString: String?, bg: Int) {
    startActivity(Intent(this, GymAudioXActivity::class.java).apply {
        setGymItemId(gymItemId)
        setHeader(headerString)
        setBackgroundId(bg)
    })
}
