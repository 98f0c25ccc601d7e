package com.zenrivel.mobile.uix.modules

import android.view.View
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The modules tab lists the module library with durations. */
@RunWith(RobolectricTestRunner::class)
class ModulesXFragmentTest : AppTest() {

    @Test
    fun modulesTabListsTheLibrary() {
        AppHost.signIn("ada@example.com")
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_modules)!!.performClick()
        AppHost.settle(1500)
        val shown = AppHost.describe(main)
        // Each text must match a described text in full.
        assertTrue(shown.toString(), shown.containsAll(listOf("Program goals", "PQ basics", "20 min", "Gym module")))
    }
}
