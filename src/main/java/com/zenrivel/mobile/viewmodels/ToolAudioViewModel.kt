/*
 * Plays a tool's audio and records its rewards: AudioLoader fetches the tool by powerName and
 * toolId, createMedia packs its audio and reward fields into a MediaDescriptor with a
 * ToolDescriptor, and onPlaybackState reads that ToolDescriptor back when playback reaches ENDED.
 * Each reward type is logged independently, and session progress is updated only when a sessionId
 * was supplied.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.data.provider.audio
import app.extras.DateUtils
import app.data.provider.getDuration as getAudioDuration
import app.data.provider.id
import app.data.provider.pqReps
import app.data.provider.getTitle as getAudioTitle
import app.data.provider.getCoolDownS
import app.data.provider.powerPoints
import app.data.provider.getTarget
import app.data.provider.link
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.media.ToolDescriptor
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.launch

class ToolAudioViewModel(
    context: Context,
    private val powerName: String,
    private val toolId: String,
    private val sessionId: String?,
    private val intent: Intent
) : MediaViewModel(context) {
    /**
     * Created before init runs refresh, so the launched load has a loader to use.
     */
    private val audioLoader = AudioLoader()

    init {
        refresh()
    }

    override fun createSubscriber(): EntrySubscriber = audioLoader

    private fun logToolEvent(cooldown: Int) {
        // A fresh UUID per call gives each logged event its own id.
        val id = UUID.randomUUID().toString()
        val time = System.currentTimeMillis()
        // The same timestamp feeds both the time and the formatted day, so the two match.
        dataProvider.addPowerPoints(id, "tool", time, toolId, DateUtils.formatDay(time), cooldown)
    }

    private fun logPowerToolEvent(points: Int) {
        val time = System.currentTimeMillis()
        // Unlike logToolEvent, this takes the point count and no generated id.
        dataProvider.addPqReps(points, "power_tool", toolId, DateUtils.formatDay(time))
    }

    private fun updateProgress(sessionId: String, catchId: String) {
        dataProvider.catchUp(sessionId, catchId)

    }

    override fun createMedia(item: JsonObject): MediaDescriptor? {
        // No audio gives null; audio without a link or an item without an id throws instead.
        return item.audio()?.let {
            item.id?.let { id ->
                MediaDescriptor(
                    id,
                    DateUtils.formatCalendarDay(Calendar.getInstance()),
                    5,
                    Uri.parse(it.link ?: throw RuntimeException("link expected")),
                    item.getAudioTitle().toString(),
                    item.getAudioTitle().toString(),
                    it.getAudioDuration() ?: 0,
                    Intent(intent),
                    null,
                    ToolDescriptor(
                        pqReps = item.pqReps ?: 0,
                        powerPoints = item.powerPoints ?: 0.0f,
                        coolDownS = (item.getCoolDownS() ?: 0).toInt(),
                        target = item.getTarget()
                    )
                )
            } ?: throw RuntimeException("id expected")
        }
    }

    override fun onPlaybackState(data: PlaybackData) {
        super.onPlaybackState(data)
        when (data.uiState) {
            PlaybackState.ENDED -> {
                // Record the finished tool's usage and progress
                data.descriptor.toolDescriptor?.also {
                    launchSafely {
                        // Example: pqReps 3, powerPoints 0, a target set and sessionId null logs
                        // only three pq reps; nothing else is recorded.
                        if (it.pqReps > 0) {
                            logPowerToolEvent(it.pqReps)
                        }
                        if (it.powerPoints > 0) {
                            // This is gated on powerPoints; coolDownS is the reward's cooldown.
                            logToolEvent(it.coolDownS)
                        }
                        // Progress needs both the tool's target and a session; either missing
                        // skips catchUp.
                        if (it.target != null && sessionId != null) {
                            updateProgress(sessionId, it.target)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun refresh() {
        launch {
            audioLoader.loadItem()
        }
    }

    /**
     * Also returned by createSubscriber, so refresh loads into the subscriber the base class
     * obtains.
     */
    private inner class AudioLoader : EntrySubscriber() {

        suspend fun loadItem() {
            requestData {
                dataProvider.getTool(powerName, toolId)
            }
        }
    }
}
