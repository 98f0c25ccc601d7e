package com.zenrivel.mobile.ui.saboteur

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import android.widget.LinearLayout
import app.userprefs.UserPrefs
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The assessment's results ranked by score (a missing score last), and the top two chosen. */
@RunWith(RobolectricTestRunner::class)
class SaboteurSelectionTest : AppTest() {

    @Before
    fun setUp() {
        // Every test runs as sam.
        AppHost.signIn("sam@example.com")
    }

    @Test
    fun highestScoresListedFirstAndTopTwoStored() {
        val prefs = KoinContextHandler.get().get<UserPrefs>()
        // The assessment scores come from sam's record on the server.
        prefs.saboteursAssessment = AppHost.io { AppHost.dataProvider().findUserByEmail("sam@example.com") }
        val screen: Activity = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SaboteursAssessmentResultActivity::class.java)
            .putExtra("extra_show_assessment", false).putExtra("extra_select_saboteur", true))
        AppHost.settle()
        val rows = screen.findViewById<LinearLayout>(R.id.saboteurs_layout)
        assertEquals(R.id.hyper_vigilant, rows.getChildAt(0).id)
        assertEquals(R.id.hyper_rational, rows.getChildAt(1).id)
        // Next stays disabled until both a first and a second choice are made.
        assertFalse(screen.findViewById<View>(R.id.next).isEnabled)
        rows.getChildAt(0).findViewById<View>(R.id.first_choice).performClick()
        rows.getChildAt(1).findViewById<View>(R.id.second_choice).performClick()
        screen.findViewById<View>(R.id.next).performClick()
        AppHost.settle()
        assertTrue(screen.isFinishing)
        assertEquals("hyper_vigilant" to "hyper_rational", prefs.firstTopSaboteur to prefs.secondTopSaboteur)
    }

    @Test
    fun overviewPageShownAgainStillGoesOn() {
        val screen: Activity = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SaboteursAssessmentResultActivity::class.java)
            .putExtra("extra_show_assessment", true).putExtra("extra_select_saboteur", true))
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        // the overview's page is taken down two pages on and made again on the way back
        pager.measure(1080, 1920)
        pager.layout(0, 0, 1080, 1920)
        pager.setCurrentItem(2, false)
        AppHost.settle()
        pager.setCurrentItem(0, false)
        AppHost.settle()
        (screen as FragmentActivity).supportFragmentManager.fragments.first { it is SaboteursPreviewFragment }
            .requireView().findViewById<View>(R.id.next).performClick()
        AppHost.settle()
        // The overview page, made again, must still move the pager to page 1.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun fractionalScoresRankedAndOneRowNeverBothChoices() {
        val prefs = KoinContextHandler.get().get<UserPrefs>()
        // 60.5 must rank above 60, so scores compare as numbers and not as whole values.
        prefs.saboteursAssessment = JsonParser.parseString("""{"avoider":10,"victim":60,"stickler":60.5}""").asJsonObject
        val screen: Activity = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SaboteursAssessmentResultActivity::class.java)
            .putExtra("extra_show_assessment", false).putExtra("extra_select_saboteur", true))
        AppHost.settle()
        val rows = screen.findViewById<LinearLayout>(R.id.saboteurs_layout)
        assertEquals(listOf(R.id.stickler, R.id.victim, R.id.avoider), (0..2).map { rows.getChildAt(it).id })
        rows.getChildAt(0).findViewById<View>(R.id.first_choice).performClick()
        // Taking the same row as second choice clears it as first, so only one choice is set and
        // next stays disabled.
        rows.getChildAt(0).findViewById<View>(R.id.second_choice).performClick()
        assertFalse(screen.findViewById<View>(R.id.next).isEnabled)
        rows.getChildAt(1).findViewById<View>(R.id.first_choice).performClick()
        screen.findViewById<View>(R.id.next).performClick()
        AppHost.settle()
        // Victim was chosen first and stickler was left as the second choice.
        assertEquals("victim" to "stickler", prefs.firstTopSaboteur to prefs.secondTopSaboteur)
    }
}
