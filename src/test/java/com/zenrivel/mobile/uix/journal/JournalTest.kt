package com.zenrivel.mobile.uix.journal

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.xmobile.R
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.google.gson.JsonParser
import java.net.URL
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The journal's past daily reflections and the goal worksheet. */
@RunWith(RobolectricTestRunner::class)
class JournalTest : AppTest() {

    /**
     * The action picks which part of the journal the activity shows.
     */
    private fun journal(email: String, action: String): Activity {
        AppHost.signIn(email)
        val screen = AppHost.follow(Intent(RuntimeEnvironment.getApplication(), JournalXActivity::class.java).setAction(action), 1500)
        AppHost.settle(1500)
        return screen
    }

    /** maya's 21 days take two pages: scrolling to the end loads the second once, so her first day is listed once. */
    @Test
    fun dailyJournalListsPastDays() {
        val screen = journal("maya@example.com", "show_daily_journal")
        val shown = AppHost.describe(screen).joinToString("\n")
        // The same "MMMM dd" pattern in the US locale as the rows. 86,400,000 ms is one day.
        val yesterday = SimpleDateFormat("MMMM dd", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000L))
        assertTrue(shown, shown.contains("Today") && shown.contains(yesterday))
        val days = screen.findViewById<RecyclerView>(R.id.all_days)
        // The first scroll to the end loads the second page. The second reaches the new end, where
        // a further load would repeat days.
        days.scrollToPosition(days.adapter!!.itemCount - 1)
        AppHost.settle(1500)
        days.scrollToPosition(days.adapter!!.itemCount - 1)
        AppHost.settle(300)
        // Twenty days back is maya's first of 21 days.
        val firstDay = SimpleDateFormat("MMMM dd", Locale.US).format(Date(System.currentTimeMillis() - 20 * 86_400_000L))
        val rows = AppHost.describe(screen)
        assertEquals(rows.joinToString("\n"), 1, rows.count { it == firstDay })
    }

    @Test
    fun pastWorksheetAnswerEditedButNotBlanked() {
        AppHost.signInSubscribed("wes@example.com")
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_profile).performClick()
        AppHost.settle(1000)
        // The worksheet opens from the profile toolbar's goals item.
        main.findViewById<View>(R.id.profile_container).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.goals, 0)
        val worksheet = AppHost.next(main)
        val shown = AppHost.describe(worksheet).joinToString("\n")
        assertTrue(shown, shown.contains("Listen before answering") && shown.contains("In the weekly review"))
        // The click goes to the row holding the answer, not the text itself.
        worksheet.findViewById<View>(R.id.reflections).findViewById<View>(R.id.answer).let { it.parent as View }.performClick()
        val edit = AppHost.next(worksheet)
        val answer = edit.findViewById<EditText>(R.id.answer)
        val save = edit.findViewById<View>(R.id.next)
        assertEquals("In the weekly review", answer.text.toString())
        // Whitespace alone disables save.
        answer.setText("  ")
        assertFalse(save.isEnabled)
        answer.setText("In the Friday review")
        save.performClick()
        AppHost.settle(1500)
        assertTrue(edit.isFinishing)
        // The answer is stored under yesterday's day, keyed by its ISO date.
        val yesterday = LocalDate.now().minusDays(1).toString()
        val wes = JsonParser.parseString(URL(AppHost.base + "/_test/users/wes@example.com").readText()).asJsonObject
        assertEquals("In the Friday review", wes.getAsJsonObject("days").getAsJsonObject(yesterday)
            .getAsJsonObject("reflection").getAsJsonObject("answers").get("r7q1").asString)
        // the answer written in the app is the one its editor opens with
        worksheet.findViewById<View>(R.id.reflections).findViewById<View>(R.id.answer).let { it.parent as View }.performClick()
        assertEquals("In the Friday review", AppHost.next(worksheet).findViewById<EditText>(R.id.answer).text.toString())
    }
}
