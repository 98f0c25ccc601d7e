/*
 * Defines a Context extension that opens YoutubeVideoActivity with the given video id stored in
 * the intent.
 */
package com.zenrivel.mobile.ui.video

import android.content.Context
import android.content.Intent
import app.extras.youtubeId

fun Context.playVideo(youtubeId: String) {
    val intent = Intent(this, YoutubeVideoActivity::class.java)
    intent.youtubeId = youtubeId
    startActivity(intent)
}
