package com.zenrivel.mobile.uix.journal

import android.app.Activity
import android.content.Intent
import com.zenrivel.mobile.AppHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 37 and 38: the journal's past daily reflections and the goal worksheet. */
@RunWith(RobolectricTestRunner::class)
class JournalTest {

    @Before
    fun backend() {
        AppHost.startBackend()
    }

    @After
    fun stop() = AppHost.stop()

    private fun journal(email: String, action: String): Activity {
        AppHost.signIn(email)
        val screen = AppHost.follow(Intent(RuntimeEnvironment.getApplication(), JournalXActivity::class.java).setAction(action), 1500)
        AppHost.settle(1500)
        return screen
    }

    @Test
    fun dailyJournalListsPastDays() {
        val shown = AppHost.describe(journal("ada@example.com", "show_daily_journal")).joinToString("\n")
        val yesterday = SimpleDateFormat("MMMM dd", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000L))
        assertTrue(shown, shown.contains("Today") && shown.contains(yesterday))
    }
}
