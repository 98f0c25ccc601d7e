package com.zenrivel.mobile.uix.audio

import android.app.NotificationManager
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.media.MediaPrefs
import com.zenrivel.mobile.media.PIMediaService
import com.zenrivel.mobile.media.Playback
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/** A gym exercise opened from the gym tab binds the real PIMediaService, whose ExoPlayer plays the backend's audio to its end; submit then stores and sends a gym_item log. */
@RunWith(RobolectricTestRunner::class)
class GymAudioXActivityTest : AppTest() {

    /**
     * Set at the start of each test by binding the player.
     */
    private lateinit var service: PIMediaService

    /** The player's state, as the service's controller holds it for the one item played. */
    private fun state() = PIMediaService::class.java.getDeclaredField("mediaManager").apply { isAccessible = true }.get(service).let { c ->
        (c.javaClass.getDeclaredField("playbacks").apply { isAccessible = true }.get(c) as Map<*, *>).values.map { (it as Playback).getState()!! }.single()
    }

    /** Runs the main looper (and with it the player's clock) until [done] or about 20 s of player time. */
    private fun playUntil(done: () -> Boolean) {
        // 100 rounds of 200 ms cap the wait at about 20 s of player time; if [done] never holds,
        // the caller's next assertion fails.
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // The real sleep gives the player's own thread time to act on the advanced clock.
            Thread.sleep(30)
        }
    }

    @Test
    fun playedExerciseEndsAndSubmitsGymLog() {
        service = AppHost.bindablePlayer()
        AppHost.signIn("ada@example.com")
        val main = AppHost.launch() as MainXActivity
        main.findViewById<View>(R.id.x_bottom_bar_gym).performClick()
        AppHost.settle(1000)
        (main.findViewById<ViewGroup>(R.id.gym_items).getChildAt(0)).findViewById<View>(R.id.first).performClick()
        val audio = AppHost.start(shadowOf(main).nextStartedActivity) as GymAudioXActivity
        AppHost.settle(1000)
        assertTrue(AppHost.describe(audio).toString(), AppHost.describe(audio).contains("Breath focus - Sitting"))

        audio.findViewById<View>(R.id.uiPlayerPlay).performClick()
        playUntil { state().uiState == PlaybackState.ENDED }
        AppHost.settle(200)
        // the player read the backend's 4 s file (the item itself says 2 s)
        assertTrue(AppHost.describe(audio).toString(), AppHost.describe(audio).contains("00:04"))
        val submit = audio.findViewById<View>(R.id.submit)
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(1500)
        assertEquals(View.VISIBLE, audio.findViewById<View>(R.id.congratulation_container).visibility)
        val user = AppHost.io { URL(AppHost.base + "/_test/users/ada@example.com").readText() }
        assertTrue(user, Regex("\"type\":\"gym_item\"[^}]*\"from\":\"g1\"").containsMatchIn(user))
    }

    /**
     * The audio device: Robolectric's AudioTrack takes every byte at once and reports it played; a device plays
     * the frames written at its sample rate while playing, by the (test-driven) clock.
     */
    @Implements(AudioTrack::class)
    class PacedAudioTrack : ShadowAudioTrack() {
        @RealObject private lateinit var track: AudioTrack
        /**
         * -1 marks that no position has been read yet, so the first read adds nothing.
         */
        private var last = -1L
        private var frames = 0L

        @Implementation
        override fun getPlaybackHeadPosition(): Int {
            val now = SystemClock.uptimeMillis()
            // Frames grow by elapsed ms × rate / 1000 only while playing; at 44100 Hz, 200 ms adds
            // 8820 frames.
            if (last >= 0 && track.playState == AudioTrack.PLAYSTATE_PLAYING) frames += (now - last) * track.sampleRate / 1000
            last = now
            // Never reports more frames than were written, which the base shadow returns.
            frames = minOf(frames, super.getPlaybackHeadPosition().toLong())
            return frames.toInt()
        }
    }

    /** Lets [ms] pass on the clock, in step with the player's thread. */
    private fun pace(ms: Long) = repeat((ms / 50).toInt()) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Sends the foreground notification's action [label] as the system does: its PendingIntent starts the service. */
    private fun notificationAction(label: String) {
        val app = RuntimeEnvironment.getApplication()
        // 345 is the id the service posts its foreground notification under; exactly one action
        // must carry the label.
        val action = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(345).actions.single { it.title == label }
        action.actionIntent.send()
        // send() alone does not reach the bound service here, so the intent it saved is handed to
        // onStartCommand directly.
        service.onStartCommand(shadowOf(action.actionIntent).savedIntent, 0, 2)
        pace(300)
    }

    @Test
    @Config(shadows = [PacedAudioTrack::class])
    fun listenedTimeGivesRepsNotificationControlsPlayerAndLeavingLogsThem() {
        service = AppHost.bindablePlayer()
        // A half speed is set to show that the gym exercise ignores it and plays at normal speed.
        MediaPrefs(RuntimeEnvironment.getApplication()).setAudioSpeed(50) // chosen for other audio; a gym exercise keeps normal speed
        AppHost.signIn("ada@example.com")
        val main = AppHost.launch() as MainXActivity
        main.findViewById<View>(R.id.x_bottom_bar_gym).performClick()
        AppHost.settle(1000)
        (main.findViewById<ViewGroup>(R.id.gym_items).getChildAt(1)).findViewById<View>(R.id.first).performClick()
        // Built by hand so the test can drive pause, stop and destroy itself when leaving.
        val screen = Robolectric.buildActivity(GymAudioXActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val audio = screen.get()
        AppHost.settle(1000)
        fun shown() = AppHost.describe(audio)
        // Reps are read from the "N/40" line of the screen.
        fun reps() = shown().firstNotNullOf { Regex("^(\\d+)/40$").find(it)?.groupValues?.get(1)?.toInt() }
        // Position is the seconds part of the "00:SS" line, so it holds only below one minute.
        fun position() = shown().first { it.startsWith("00:") }.substring(3).toInt()

        audio.findViewById<View>(R.id.uiPlayerPlay).performClick()
        pace(3500)
        // 60 reps a minute: one a second listened at normal speed, counted by the 1 s ticker
        assertTrue(shown().toString(), reps() in 2..3 && position() in 2..4)
        val listened = reps()

        notificationAction("Pause")
        assertTrue(shown().toString(), "MaterialTextView: Play" in shown())
        pace(2000)
        // While paused, no reps are counted.
        assertEquals(listened, reps())
        val at = position()
        notificationAction("Forward")
        // Forward jumps at least 9 s, and skipped time gives no reps.
        assertTrue(shown().toString(), position() >= at + 9)
        assertEquals(listened, reps())

        notificationAction("Play")
        assertTrue(shown().toString(), "MaterialTextView: Pause" in shown())
        pace(2200)
        // About 2.2 s more playing adds one to three reps.
        assertTrue(shown().toString(), reps() in listened + 1..listened + 3)
        val before = position()
        notificationAction("Rewind")
        assertTrue(shown().toString(), position() <= before - 9)

        val total = reps()
        audio.findViewById<View>(R.id.close).performClick()
        // Leaving the screen sends the log asynchronously, so the server is polled up to 50 × 200
        // ms.
        screen.pause().stop().destroy()
        var user = ""
        repeat(50) {
            AppHost.settle(200)
            user = AppHost.io { URL(AppHost.base + "/_test/users/ada@example.com").readText() }
            // The log's points must equal the reps counted on screen; returning here ends the test
            // as passed.
            if (Regex("\"type\":\"gym_item\"[^}]*\"points\":$total,[^}]*\"from\":\"g3\"").containsMatchIn(user)) return
        }
        throw AssertionError("$total reps: $user")
    }
}
