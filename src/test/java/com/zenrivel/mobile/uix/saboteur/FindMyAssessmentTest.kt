package com.zenrivel.mobile.uix.saboteur

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.saboteur.SaboteursAssessmentResultActivity
import com.zenrivel.xmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Find my saboteur assessment by email. */
@RunWith(RobolectricTestRunner::class)
class FindMyAssessmentTest : AppTest() {

    @Before
    fun setUp() {
        // Signs in before each test, since the assessment lookup runs for a signed-in user; the
        // first test looks up this same email.
        AppHost.signIn("sam@example.com")
    }

    private fun emailPage(): FindMyAssessmentXActivity {
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), FindMyAssessmentXActivity::class.java)) as FindMyAssessmentXActivity
        // Pressing no on the first screen leads to the email form that find fills in.
        screen.findViewById<View>(R.id.action_no).performClick()
        AppHost.settle()
        return screen
    }

    private fun find(screen: FindMyAssessmentXActivity, email: String): View {
        screen.findViewById<EditText>(R.id.email_input).setText(email)
        val button = screen.findViewById<View>(R.id.find_assessment)
        // Clicks only an enabled button, so an empty address can be tried and its disabled button
        // returned without failing the test.
        if (button.isEnabled) button.performClick()
        // Waits 1.5 s for the lookup to come back from the server.
        AppHost.settle(1500)
        return button
    }

    @Test
    fun foundAssessmentOpensResults() {
        val screen = emailPage()
        find(screen, "sam@example.com")
        assertEquals(SaboteursAssessmentResultActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
    }

    @Test
    fun unknownEmailShowsNotFoundAndEmptyCannotBeSent() {
        val screen = emailPage()
        assertFalse(find(screen, "").isEnabled)
        find(screen, "nobody@example.com")
        assertNotNull(screen.supportFragmentManager.findFragmentByTag(NOT_FOUND_TAG))
    }
}
