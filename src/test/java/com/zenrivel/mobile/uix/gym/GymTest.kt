package com.zenrivel.mobile.uix.gym

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.extras.DayDateFormat
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.audio.GymAudioXActivity
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gym tab lists sections with locked items that unlock by their rules, and the manual reps keypad logs reps. */
@RunWith(RobolectricTestRunner::class)
class GymTest : AppTest() {

    /**
     * Pass false when the test has already signed in and seeded data before launch.
     */
    private fun gymTab(signIn: Boolean = true): MainXActivity {
        if (signIn) AppHost.signIn("ada@example.com")
        val main = AppHost.launch() as MainXActivity
        main.findViewById<View>(R.id.x_bottom_bar_gym).performClick()
        AppHost.settle(1000)
        return main
    }

    @Test
    fun browseSectionsAndLockedItemShowsItsDialog() {
        val main = gymTab()
        val shown = AppHost.describe(main)
        assertTrue(shown.toString(), shown.containsAll(listOf("Sitting", "Breath focus", "Touch fingertips", "Moving", "Walking feet")))
        val sitting = main.findViewById<ViewGroup>(R.id.gym_items).getChildAt(0)
        val locked = sitting.findViewById<View>(R.id.second)
        locked.performClick()
        AppHost.settle(300)
        // && binds before ||, so this picks a visible fragment in gym_container, or any fragment
        // whose view holds gym_items.
        val fragment = main.supportFragmentManager.fragments.first { it.isVisible && it.id == R.id.gym_container || it.view?.findViewById<View>(R.id.gym_items) != null }
        // single() fails unless exactly one dialog is open.
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val texts = mutableListOf<String>()
        // Collects every text in the dialog's view tree, at any depth.
        fun walk(v: View) { if (v is TextView) texts += v.text.toString(); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(dialog.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Complete 9 coach challenges to unlock"))
        assertTrue(texts.toString(), texts.contains("Touch fingertips - Sitting"))
    }

    @Test
    fun manualRepsAreStoredOnTheServer() {
        val main = gymTab()
        main.findViewById<View>(R.id.add).performClick()
        AppHost.settle(300)
        val dialog = main.supportFragmentManager.findFragmentByTag("log_reps_tag") as ManualRepsDialog
        val sheet = dialog.requireView()
        // With no digits entered, submit stays disabled.
        assertFalse(sheet.findViewById<View>(R.id.submit).isEnabled)
        // Backspace drops the last digit: 1, 2, backspace, 5 leaves "15".
        listOf(R.id.one, R.id.two, R.id.backspace, R.id.five).forEach { sheet.findViewById<View>(it).performClick() }
        assertEquals("15", sheet.findViewById<TextView>(R.id.reps).text.toString())
        sheet.findViewById<View>(R.id.submit).performClick()
        var user = ""
        // Polls the server up to 50 times, 200 ms of settling each. The return inside repeat ends
        // the test as passed.
        repeat(50) {
            AppHost.settle(200)
            user = AppHost.io { URL(AppHost.base + "/_test/users/ada@example.com").readText() }
            if (Regex("\"type\":\"gym_manual\"[^}]*\"points\":15").containsMatchIn(user)) return
        }
        // Fails with the last user record fetched.
        throw AssertionError(user)
    }

    /** Lock and "new" badges of the cards: (section, card) -> "locked" / "new" / "open". */
    private fun badges(main: MainXActivity) = listOf(0 to R.id.second, 1 to R.id.second).map { (section, card) ->
        val view = main.findViewById<ViewGroup>(R.id.gym_items).getChildAt(section).findViewById<View>(card)
        when {
            // A lock outranks the new badge, and a locked card never reads "new".
            view.findViewById<View>(R.id.lock_indicator).visibility == View.VISIBLE -> "locked"
            view.findViewById<View>(R.id.new_indicator).visibility == View.VISIBLE -> "new"
            else -> "open"
        }
    }

    /** Self-command items need the configured 9 completed challenges, muscle-level items the level; unlocked ones show at once and are "new" until opened. */
    @Test
    fun itemsUnlockByChallengesAndMuscleLevelAndStayNewUntilOpened() {
        val today = DayDateFormat().format(Date())
        // Calls getChallenge for "c1" n times, all on today's date.
        fun completeChallenges(n: Int) = AppHost.io { repeat(n) { AppHost.dataProvider().getChallenge("c1", today) } }
        fun logReps(n: Int) = AppHost.io { AppHost.dataProvider().addPqReps(n, "gym_manual", null, today) }
        AppHost.signIn("ada@example.com")
        // Eight is one short of the 9 that unlock.
        completeChallenges(8)
        logReps(10) // muscle 8.7237 * 10 ^ 0.5 = 27.6: Beginner
        val main = gymTab(false)
        assertEquals(listOf("locked", "locked"), badges(main))

        // the open tab shows each unlock as it comes, without a restart
        completeChallenges(1)
        AppHost.settle(1000)
        assertEquals(listOf("new", "locked"), badges(main))
        main.findViewById<View>(R.id.add).performClick()
        AppHost.settle(300)
        val keypad = (main.supportFragmentManager.findFragmentByTag("log_reps_tag") as ManualRepsDialog).requireView()
        listOf(R.id.one, R.id.five, R.id.submit).forEach { keypad.findViewById<View>(it).performClick() } // 25 reps: muscle 43.6, Intermediate
        AppHost.settle(1500)
        assertEquals(listOf("new", "new"), badges(main))
        main.findViewById<ViewGroup>(R.id.gym_items).getChildAt(0).findViewById<View>(R.id.second).performClick()
        // Opening the card starts the gym audio screen and clears its "new" badge.
        assertTrue(shadowOf(main).nextStartedActivity.component!!.className == GymAudioXActivity::class.java.name)
        AppHost.settle(1000)
        assertEquals(listOf("open", "new"), badges(main))
    }
}
