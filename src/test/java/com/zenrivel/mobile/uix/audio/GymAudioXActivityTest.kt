package com.zenrivel.mobile.uix.audio

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.media.PIMediaService
import com.zenrivel.mobile.media.Playback
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 18: a gym exercise opened from the gym tab binds the real PIMediaService, whose ExoPlayer plays the backend's audio to its end; submit then stores and sends a gym_item log. */
@RunWith(RobolectricTestRunner::class)
class GymAudioXActivityTest {

    @Before
    fun backend() { AppHost.startBackend() }

    @After
    fun stop() = AppHost.stop()

    private lateinit var service: PIMediaService

    /** The player's state, as the service's controller holds it for the one item played. */
    private fun state() = PIMediaService::class.java.getDeclaredField("mediaManager").apply { isAccessible = true }.get(service).let { c ->
        (c.javaClass.getDeclaredField("playbacks").apply { isAccessible = true }.get(c) as Map<*, *>).values.map { (it as Playback).getState()!! }.single()
    }

    /** Runs the main looper (and with it the player's clock) until [done] or about 20 s of player time. */
    private fun playUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(30)
        }
    }

    @Test
    fun playedExerciseEndsAndSubmitsGymLog() {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(PIMediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PIMediaService::class.java), service.onBind(null))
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
}
