package com.zenrivel.mobile.uix.dashboard

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The PQ rules as the dashboard shows them after the startup sync: daily cap, atrophy, muscle formula, charge drain. */
@RunWith(RobolectricTestRunner::class)
class PqRulesTest : AppTest() {

    /**
     * gil (seed): 60 reps on day 1, counted as the 50 a day cap; then 4 idle days past the 3 day delay, which the
     * server's atrophy turns into -8 reps each; 10 reps a minute ago, charge 80.1 then.
     */
    @Test
    fun dashboardShowsCappedRepsLessAtrophyThroughTheFormulaAndTheDrainedCharge() {
        AppHost.signInSubscribed("gil@example.com")
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_profile).performClick()
        // The waits give the startup sync time to bring the server's totals before the page is
        // read.
        AppHost.settle(1000)
        // Setting the pager directly picks the dashboard page whatever tab was last selected.
        main.findViewById<View>(R.id.profile_container).findViewById<ViewPager2>(R.id.pager).currentItem = 0
        AppHost.settle(1500)
        val shown = AppHost.describe(main)
        // today
        assertTrue(shown.toString(), "10/36" in shown)
        // muscle: 8.7237 * (50 + 10 - 4 * 8) ^ 0.5 = 46.2
        assertTrue(shown.toString(), "46" in shown)
        // charge: 80.1 less 0.2083 a minute
        assertTrue(shown.toString(), "79%" in shown)
    }
}
