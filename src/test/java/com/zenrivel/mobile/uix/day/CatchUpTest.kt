package com.zenrivel.mobile.uix.day

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.mobile.uix.reflection.ReflectionXActivity
import com.zenrivel.xmobile.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** On a pause day the catch-up page offers the first unfinished past day's journal; done, it offers the next. */
@RunWith(RobolectricTestRunner::class)
class CatchUpTest : AppTest() {

    /** The catch-up page's past-day card, its first. */
    private fun pastDayCard(main: Activity): View = main.findViewById<ViewGroup>(R.id.catch_up_content).getChildAt(0)

    /** The date of the past-day card. */
    private fun pastDay(main: Activity) = pastDayCard(main).findViewById<TextView>(R.id.subtitle).text.toString()

    @Test
    fun pauseDayOpensThePastDaysJournal() {
        AppHost.signInSubscribed("pat@example.com")
        val main = AppHost.launch()
        assertTrue(main.javaClass.name, main is MainXActivity)
        AppHost.settle(1000)
        // Its date tells when the page has moved on to another day.
        val firstDay = pastDay(main)
        pastDayCard(main).performClick()
        val journal = AppHost.start(shadowOf(main).nextStartedActivity)
        assertTrue(journal.javaClass.name, journal is ReflectionXActivity)
        AppHost.settle(3000)
        val shown = AppHost.describe(journal).joinToString("\n")
        assertTrue(shown, shown.contains("Where did the judge show up today?"))

        // Two answers fill the journal's two pages. Next on the last page finishes it.
        for (text in listOf("At breakfast", "Breathed")) {
            AppHost.journalAnswer(journal).setText(text)
            journal.findViewById<View>(R.id.next).performClick()
            AppHost.settle(1500)
        }
        assertTrue(journal.isFinishing)
        // the page comes back with the next unfinished day once the journal is completed
        AppHost.settleUntil(30000) { runCatching { pastDay(main) }.getOrNull().let { it != null && it != firstDay } }
        pastDayCard(main).performClick()
        val nextJournal = AppHost.start(shadowOf(main).nextStartedActivity)
        AppHost.settle(3000)
        val nextShown = AppHost.describe(nextJournal).joinToString("\n")
        // The next unfinished day asks about another saboteur.
        assertTrue(nextShown, nextShown.contains("Where did the avoider show up today?"))
    }
}
