package com.zenrivel.mobile.media

import android.content.Context
import androidx.core.content.edit

class MediaPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("media", Context.MODE_PRIVATE)

    /**
     * Positions are keyed by the media uri itself; an unseen uri reads as 0, the start.
     */
    fun getSavedPosition(uri: String) = prefs.getLong(uri, 0L)

    fun setSavedPosition (uri: String, position: Long) {
        prefs.edit {
            putLong(uri, position)
        }
    }

    /**
     * Defaults to 0 when no speed was ever saved.
     */
    fun getAudioSpeed() = prefs.getInt("audio_speed", 0)

    fun setAudioSpeed(speed: Int) {
        prefs.edit {
            putInt("audio_speed", speed)
        }
    }
}
