/*
 * Walks a subscribed user through a challenge on the main screen: tapping it before the day's
 * focus is done shows ItemLockedDialog and starts nothing, closing the dialog stops its countdown,
 * and after completeFocus through the provider the same tap starts ChallengeAudioXActivity. The
 * end of playback is simulated by calling the view model's private onPlaybackState with an ENDED
 * state, which enables submit, and the completion is checked in the server's record of the day.
 */
package com.zenrivel.mobile.uix.audio

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState
import com.zenrivel.mobile.uix.day.DailyFocusXFragment
import com.zenrivel.mobile.uix.day.ItemLockedDialog
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.mobile.viewmodels.DayStoreHolder
import com.zenrivel.mobile.viewmodels.AbstractPlaybackViewModel
import com.zenrivel.xmobile.R
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A coach challenge is locked until the focus is done, then it is played and completed. */
@RunWith(RobolectricTestRunner::class)
class ChallengeAudioXActivityTest : AppTest() {

    @Test
    fun challengeLockedUntilFocusDoneThenCompleted() {
        val today = LocalDate.now().toString()
        AppHost.signInSubscribed("ada@example.com")
        AppHost.bindablePlayer()
        val main = AppHost.launch() as MainXActivity
        AppHost.settle(1000)
        // While the focus is open, tapping the first challenge starts no activity; the day
        // fragment shows the locked dialog instead.
        main.findViewById<ViewGroup>(R.id.challenges_container).getChildAt(0).performClick()
        AppHost.settle(300)
        val day = main.supportFragmentManager.fragments.filterIsInstance<DailyFocusXFragment>().single()
        // The dialog is found by its tag in the day fragment's child fragment manager; the cast
        // fails if another fragment holds that tag.
        val locked = day.childFragmentManager.findFragmentByTag("item_locked_tag") as ItemLockedDialog
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(main.getString(R.string.day_item_locked_by_focus_description),
            locked.dialog!!.findViewById<android.widget.TextView>(R.id.description).text.toString())
        // The countdown LiveData is taken from the dialog's own view model before the dialog is
        // closed.
        val countdown = ViewModelProvider(locked).get(DayStoreHolder::class.java).secondaryStore
        locked.dialog!!.findViewById<View>(R.id.close).performClick()
        AppHost.settle(300)
        // the closed dialog's countdown ticker stops
        var ticks = 0
        countdown.observeForever { ticks++ }
        // observeForever delivers the current value once on registering, so one tick after three
        // seconds of looper time means no further value was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, ticks)

        // The focus is completed for today through the provider; the main screen is then waited on
        // until its challenges container is back.
        AppHost.io { AppHost.dataProvider().completeFocus("d4", today) }
        AppHost.settle(500)
        AppHost.settleUntil(30000) { main.findViewById<ViewGroup>(R.id.challenges_container) != null }
        assertNotNull(AppHost.describe(main).toString(), main.findViewById(R.id.challenges_container))
        main.findViewById<ViewGroup>(R.id.challenges_container).getChildAt(0).performClick()
        val audio = AppHost.start(shadowOf(main).nextStartedActivity)
        assertTrue(audio.javaClass.name, audio is ChallengeAudioXActivity)
        AppHost.settle(1000)
        // The view model is reached through the private getViewModel, and onPlaybackState is
        // invoked by reflection with an ENDED state for c4a, as the player would report the end of
        // the audio.
        val vm = audio.javaClass.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(audio) as AbstractPlaybackViewModel
        val media = MediaDescriptor("c4a", today, 2, android.net.Uri.EMPTY, "", "", 0, android.content.Intent())
        AbstractPlaybackViewModel::class.java.getDeclaredMethod("onPlaybackState", PlaybackData::class.java)
            .apply { isAccessible = true }.invoke(vm, PlaybackData(media, PlaybackState.ENDED, 1, 1, 1, 0))
        AppHost.settle(1000)
        audio.findViewById<View>(R.id.submit).apply { assertTrue("submit after listening", isEnabled) }.performClick()
        AppHost.settle(3000)

        val ada = JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject
        val challenge = ada.getAsJsonObject("days").getAsJsonObject(today).getAsJsonObject("challenges").getAsJsonObject("c4a")
        // completed_at must be set on c4a under today's day on the server; the whole record is the
        // failure message.
        assertNotNull(ada.toString(), challenge.get("completed_at"))
    }
}
