/*
 * Robolectric tests for the profile section of the main screen, each run as a signed-in user.
 * profileTab launches the app, opens the profile section from the bottom bar and selects one of
 * its tabs. Tests that need data seed it through AppHost before that call, so the pages load with
 * it. The tests then check the rendered text, the pager's page count and which dialog or activity
 * a click brings up.
 */
package com.zenrivel.mobile.uix.dashboard

import android.app.Activity
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.extras.DayDateFormat
import com.google.android.material.tabs.TabLayout
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.saboteur.SaboteurProfileActivity
import com.zenrivel.xmobile.R
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile tab's pages, opened by its tabs, as a signed-in user sees them. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest : AppTest() {

    @Before
    fun setUp() {
        // Runs before every test, so ada is the default user;
        // sagePowersHiddenWhenFeaturesDoNotAllow signs in another user afterwards.
        AppHost.signIn("ada@example.com")
    }

    /**
     * Each click is followed by AppHost.settle so the next step finds the views the click brought
     * up; getTabAt with a missing index fails on the !! assertion.
     */
    private fun profileTab(page: Int): Activity {
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_profile).performClick()
        AppHost.settle(1000)
        tabs(main).getTabAt(page)!!.view.performClick()
        AppHost.settle(1500)
        return main
    }

    /**
     * Both lookups start inside profile_container so only the profile section's pager and tabs can
     * match.
     */
    private fun pager(main: Activity) = main.findViewById<View>(R.id.profile_container).findViewById<ViewPager2>(R.id.pager)

    private fun tabs(main: Activity) = main.findViewById<View>(R.id.profile_container).findViewById<TabLayout>(R.id.tab_layout)

    /**
     * Searches depth-first through every fragment and its child fragments, returning the first
     * with the tag or null; a match that is not a DialogFragment fails the cast.
     */
    private fun dialog(main: Activity, tag: String): DialogFragment? {
        fun find(fragments: List<Fragment>): Fragment? = fragments.firstNotNullOfOrNull {
            if (it.tag == tag) it else find(it.childFragmentManager.fragments)
        }
        return find((main as FragmentActivity).supportFragmentManager.fragments) as DialogFragment?
    }

    /**
     * Joins AppHost.describe's lines so a failing assertion prints the whole screen as its
     * message.
     */
    private fun shown(main: Activity) = AppHost.describe(main).joinToString("\n")

    @Test
    fun pqDashboardShowsStoredRepsAndInfoSheets() {
        // Stores 12 reps dated today before the tab is opened, so the dashboard reads them on
        // load.
        AppHost.io { AppHost.dataProvider().addPqReps(12, "gym", null, DayDateFormat().format(Date())) }
        val main = profileTab(0)
        assertTrue(shown(main), shown(main).contains("12/36"))
        // charge: 12 reps * 2.777
        assertTrue(shown(main), "33%" in AppHost.describe(main))
        main.findViewById<View>(R.id.profile_container).findViewById<View>(R.id.pq_charge_area).performClick()
        AppHost.settle()
        // The safe calls let a missing fragment or dialog count as not showing instead of
        // throwing.
        assertTrue(dialog(main, "pq_charge_info_tag")?.dialog?.isShowing == true)
    }

    @Test
    fun saboteurDashboardOpensTheChosenSaboteursProfile() {
        val main = profileTab(1)
        assertTrue(shown(main), shown(main).contains("The Controller") && shown(main).contains("The Pleaser"))
        main.findViewById<View>(R.id.first_saboteur).performClick()
        // nextStartedActivity takes the intent the click started, and AppHost.follow turns it into
        // the launched activity.
        val profile = AppHost.follow(shadowOf(main).nextStartedActivity)
        assertTrue(profile is SaboteurProfileActivity)
        assertTrue(shown(profile), shown(profile).contains("The Controller"))
    }

    @Test
    fun changingSaboteursAfterTheWindowAsksFirst() {
        val main = profileTab(1)
        main.findViewById<View>(R.id.select_top_saboteurs).performClick()
        AppHost.settle()
        assertTrue(dialog(main, "change_saboteur") != null)
    }

    @Test
    fun sagePowersShownWhenFeaturesAllow() {
        AppHost.io { AppHost.dataProvider().addPowerPoints(UUID.randomUUID().toString(), "tool", System.currentTimeMillis(), "t5", DayDateFormat().format(Date()), 0) }
        val main = profileTab(2)
        // Opening tab 2 leaves three pages with the pager on the third, titled as listed.
        assertEquals(3, pager(main).adapter!!.itemCount)
        assertEquals(2, pager(main).currentItem)
        assertEquals(listOf("Dashboard", "Saboteurs", "Sage"), (0..2).map { tabs(main).getTabAt(it)!!.text.toString() })
        // the sage with points (Innovate, listed last by default) comes first
        val first = main.findViewById<View>(R.id.profile_container).findViewById<RecyclerView>(R.id.sages).findViewHolderForAdapterPosition(1)!!
        assertTrue(shown(main), first.itemView.findViewById<TextView>(R.id.title).text.endsWith("Innovate"))
    }

    @Test
    fun sagePageShownWhileSaboteursAreLocked() {
        // Turns off the saboteurs feature for ada on the test server before the app loads.
        AppHost.testCall("/_test/users/ada@example.com/features", """{"saboteurs":false}""")
        val main = profileTab(2)
        // Only two pages exist here, yet the third tab is selected and the sages list is still
        // found.
        assertEquals(2, pager(main).adapter!!.itemCount)
        assertEquals(2, tabs(main).selectedTabPosition)
        assertTrue(shown(main), main.findViewById<View>(R.id.profile_container).findViewById<View>(R.id.sages) != null)
    }

    @Test
    fun sagePowersHiddenWhenFeaturesDoNotAllow() {
        // Replaces ada, signed in by setUp, with a user whose features hide the sage powers.
        AppHost.signIn("wes@example.com")
        val main = profileTab(0)
        assertEquals(2, pager(main).adapter!!.itemCount)
        val sage = tabs(main).getTabAt(2)!!
        // The sage tab stays in the bar but cannot be clicked, and its label carries exactly one
        // image span.
        assertFalse(sage.view.isEnabled)
        assertEquals(1, (sage.text as Spanned).getSpans(0, sage.text!!.length, ImageSpan::class.java).size)
    }
}
