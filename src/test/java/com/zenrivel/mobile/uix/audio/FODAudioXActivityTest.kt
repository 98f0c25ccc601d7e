/*
 * Checks the audio screen opened from the main screen's focus card for a subscribed user: submit
 * is enabled only after the view model receives an ENDED playback state, and submitting shows the
 * congratulations, marks the day record completed and records on the server the focus completion
 * and one power log. A second test recreates the screen and counts the listeners on the view
 * model's player. focusCard only returns the intent the card starts, so each test starts the
 * screen its own way, through AppHost.start or an ActivityController.
 */
package com.zenrivel.mobile.uix.audio

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.data.provider.isCompleted
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.mobile.media.PIMediaServiceClient
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.mobile.viewmodels.AbstractPlaybackViewModel
import com.zenrivel.xmobile.R
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Focus-of-the-Day card opens the audio; once listened it is submitted, synced and rewarded. */
@RunWith(RobolectricTestRunner::class)
class FODAudioXActivityTest : AppTest() {

    /**
     * Fetches a user's record from the stub server's test endpoint; each call reads the current
     * state.
     */
    private fun user(email: String): JsonObject =
        JsonParser.parseString(URL(AppHost.base + "/_test/users/$email").readText()).asJsonObject

    /** The intent that today's focus card starts for a subscribed user. */
    private fun focusCard(): Intent {
        AppHost.signInSubscribed("ada@example.com")
        AppHost.bindablePlayer()
        val main = AppHost.launch()
        assertTrue(main.javaClass.name, main is MainXActivity)
        AppHost.settle(1000)
        main.findViewById<ViewGroup>(R.id.fod_container).getChildAt(0).performClick()
        // The card's intent is taken from the shadow and not started here.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun listenedFocusIsCompletedSyncedAndRewarded() {
        val audio: Activity = AppHost.start(focusCard())
        AppHost.settle(1000)
        assertTrue(AppHost.describe(audio).joinToString("\n"), AppHost.describe(audio).contains("Focus: The Pleaser"))
        val submit = audio.findViewById<View>(R.id.submit)
        assertFalse("submit before listening", submit.isEnabled)

        // the player reports the end of the audio
        val vm = audio.javaClass.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(audio) as AbstractPlaybackViewModel
        val media = MediaDescriptor("d4", "x", 1, android.net.Uri.EMPTY, "", "", 0, android.content.Intent())
        // onPlaybackState is private, so it is invoked by reflection with an ENDED state, as the
        // player reports the end of the audio.
        AbstractPlaybackViewModel::class.java.getDeclaredMethod("onPlaybackState", PlaybackData::class.java)
            .apply { isAccessible = true }.invoke(vm, PlaybackData(media, PlaybackState.ENDED, 1, 1, 1, 0))
        AppHost.settle(1000)
        assertTrue("submit after listening", submit.isEnabled)
        submit.performClick()
        AppHost.settle(1500)
        // The text is read only after two more seconds of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // the congratulations with the focus's reps and the power it raised
        val shown = AppHost.describe(audio).joinToString("\n")
        assertTrue(shown, shown.contains(audio.getString(R.string.audio_congrats_pq_reps_format_string, 10)) &&
            shown.contains(audio.getString(R.string.explore)))

        val today = LocalDate.now().toString()
        // The completion is checked both through the provider's getDayRecord and in the server's
        // record.
        assertTrue(AppHost.io { AppHost.dataProvider().getDayRecord("d4", today) }.isCompleted())
        val ada = user("ada@example.com")
        assertNotNull(ada.toString(), ada.getAsJsonObject("days").getAsJsonObject(today).getAsJsonObject("focus").get("completed_at"))
        // Exactly one power log, so one completion raised power once.
        assertEquals(ada.toString(), 1, ada.getAsJsonArray("power_logs").size())
    }

    @Test
    fun recreatedScreenLeavesThePlayerOneListener() {
        // Built through an ActivityController, which supplies recreate.
        val screen = Robolectric.buildActivity(FODAudioXActivity::class.java, focusCard()).setup()
        AppHost.settle(1000)
        screen.recreate()
        AppHost.settle(1000)
        val vm = FODAudioXActivity::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(screen.get()) as AbstractPlaybackViewModel
        // listeners is a private field of PIMediaServiceClient read by reflection; a size of 2
        // would mean the first instance's listener stayed registered after recreation.
        val listeners = PIMediaServiceClient::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(vm.player) as List<*>
        assertEquals(1, listeners.size)
    }
}
