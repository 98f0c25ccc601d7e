package com.zenrivel.mobile.uix.day

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters

/**
 * The Focus tab shows today's focus for a subscribed user, or the page of the day's server
 * state. [page] is DayPagesAdapter's view type: 2 day, 3 catch-up, 4 unfinished day, 5 saboteurs,
 * 6 not started, 7 subscription required, 8 coached subscription required.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class DailyFocusXFragmentTest(private val email: String, private val subscribed: Boolean, private val page: Int) : AppTest() {

    companion object {
        @JvmStatic
        @Parameters(name = "{0} subscribed={1}")
        fun states() = listOf(arrayOf<Any>("ada@example.com", true, 2), arrayOf<Any>("ada@example.com", false, 7),
            arrayOf<Any>("eve@example.com", false, 8), arrayOf<Any>("ned@example.com", false, 6),
            arrayOf<Any>("pat@example.com", true, 3), arrayOf<Any>("sam@example.com", true, 5),
            arrayOf<Any>("eve@example.com", true, 4))
    }

    @Test
    fun focusTabShowsTheDaysPage() {
        if (subscribed) AppHost.signInSubscribed(email) else AppHost.signIn(email)
        val screen: Activity = AppHost.launch()
        assertTrue(screen.javaClass.name, screen is MainXActivity)
        AppHost.settle(1000)
        // The first row's view type is null if no row is bound, which fails the check below with
        // the screen's text.
        val shown = screen.findViewById<RecyclerView>(R.id.daily_focus).findViewHolderForAdapterPosition(0)?.itemViewType
        val text = AppHost.describe(screen).joinToString("\n")
        assertEquals(text, page, shown)
        // Only pages with telling text get a text check as well.
        if (page == 2) assertTrue(text, text.contains("Focus: The Pleaser"))
        if (page == 4) assertTrue(text, text.contains(": Continue"))
        if (page == 5) assertTrue(text, text.contains("Select saboteurs"))
    }
}
