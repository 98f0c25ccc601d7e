package com.zenrivel.mobile.uix.main

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.viewmodels.DaySelectionViewModel
import com.zenrivel.xmobile.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner

/** The focus calendar lists the program days and finds one by its title; it opens, "back to today" returns. */
@RunWith(RobolectricTestRunner::class)
class FocusCalendarTest : AppTest() {

    private fun focusTitle(main: MainXActivity): CharSequence =
        main.findViewById<ViewGroup>(R.id.fod_container)!!.getChildAt(0).findViewById<TextView>(R.id.title).text

    /**
     * Waits up to 30 s; the empty container counts as no title. The assert then fails with the
     * title shown.
     */
    private fun awaitFocus(main: MainXActivity, title: String) {
        AppHost.settleUntil(30000) { runCatching { focusTitle(main) }.getOrNull() == title }
        assertEquals(title, focusTitle(main))
    }

    /**
     * Counts bound child views, not adapter items. A row without a title gives null.
     */
    private fun rowTitles(calendar: RecyclerView): List<CharSequence?> {
        calendar.measure(1080, 1920)
        calendar.layout(0, 0, 1080, 1920)
        return (0 until calendar.childCount).map { calendar.getChildAt(it).findViewById<TextView>(R.id.title)?.text }
    }

    @Test
    fun searchOpenAnotherDayAndReturnToToday() {
        AppHost.signInSubscribed("ada@example.com")
        val main = AppHost.launch() as MainXActivity
        AppHost.settle(1000)
        main.findViewById<View>(R.id.btn_day_selection)!!.performClick()
        AppHost.settle(1000)
        val calendar = main.findViewById<RecyclerView>(R.id.calendar)!!
        // Four program days are listed.
        assertEquals(4, rowTitles(calendar).size)

        // a search typed while the calendar still loads is dropped (the first page's loading guard)
        val selection = main.getViewModel(DaySelectionViewModel::class, null, null).selectionData
        // Typing before loading ends would be dropped, so this waits first.
        AppHost.settleUntil(30000) { selection.value?.isLoading == false }
        main.findViewById<View>(R.id.searchButton)!!.performClick()
        main.findViewById<EditText>(R.id.searchInput)!!.setText("judge")
        AppHost.settleUntil(30000) { rowTitles(calendar).size == 1 }
        val rows = rowTitles(calendar)
        assertEquals(listOf("Meet your Judge"), rows.map { it.toString() })
        calendar.getChildAt(0).performClick()
        awaitFocus(main, "Focus: Meet your Judge")

        val back = main.findViewById<TextView>(R.id.btn_optional)!!
        // While another day is shown, the optional button reads "back to today" rather than
        // offering the unfinished day.
        assertEquals(main.getString(R.string.get_back_today), back.text)
        back.performClick()
        awaitFocus(main, "Focus: The Pleaser")
    }
}
