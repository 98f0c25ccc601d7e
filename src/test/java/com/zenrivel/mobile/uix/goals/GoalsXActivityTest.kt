package com.zenrivel.mobile.uix.goals

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program goals, set from the goals module's goal_input component. */
@RunWith(RobolectricTestRunner::class)
class GoalsXActivityTest : AppTest() {

    /**
     * Measures and lays out by hand so the list binds rows. A position left unbound yields null
     * and fails on !!.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        // The 4000 px height lets every row of the list be bound.
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun goalsAreSavedOnlyWhenOneIsNotBlank() {
        AppHost.signIn("ada@example.com")
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_modules)!!.performClick()
        AppHost.settle(1500)
        // The first module, its first step and that step's first component lead to the goals
        // screen.
        row(main.findViewById(R.id.modules_list), 0).performClick()
        val module = AppHost.next(main)
        row(module.findViewById(R.id.stepsList), 0).performClick()
        val step = AppHost.next(module)
        row(step.findViewById(R.id.componentList), 0).performClick()
        val goals = AppHost.next(step) as FragmentActivity
        assertTrue(goals is GoalsXActivity)
        val list = goals.findViewById<RecyclerView>(R.id.goals)
        // the profile's saved goal is listed for editing; removed, only blank goals are left
        assertEquals("Stay calm at work", row(list, 0).findViewById<EditText>(R.id.goal).text.toString())
        row(list, 0).findViewById<View>(R.id.remove).performClick()
        AppHost.settle(300)
        // The last row holds the add button. After it is clicked, the new goal takes that
        // position.
        val addRow = list.adapter!!.itemCount - 1
        row(list, addRow).findViewById<View>(R.id.add_goal).performClick()
        AppHost.settle(300)
        // Whitespace alone counts as blank, so save shows the no-goals dialog and stays open.
        row(list, addRow).findViewById<EditText>(R.id.goal).setText("  ")
        goals.findViewById<View>(R.id.save).performClick()
        AppHost.settle(300)
        assertTrue(goals.supportFragmentManager.findFragmentByTag("no_goals_tag") is NoGoalsDialogFragment)
        row(list, addRow).findViewById<EditText>(R.id.goal).setText("Sleep more")
        goals.findViewById<View>(R.id.save).performClick()
        AppHost.settle(2000)
        assertTrue(goals.isFinishing)
        // The server's user record shows the component completed. The removed goal is gone and
        // only the new one is kept.
        val user = JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject
        assertTrue(user.toString().contains("\"m1s1c1\":{\"completed_at\""))
        assertTrue(user.toString(), user.toString().contains("\"goals\":[\"Sleep more\"]"))
    }
}
