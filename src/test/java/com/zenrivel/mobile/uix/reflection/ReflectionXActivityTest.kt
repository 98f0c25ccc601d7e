package com.zenrivel.mobile.uix.reflection

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.congrats.PQCongratulationsActivity
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The journal card opens the reflection; blank answers can't go on; the answers complete it with its power points. */
@RunWith(RobolectricTestRunner::class)
class ReflectionXActivityTest : AppTest() {

    private fun ada(): JsonObject =
        JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject

    /**
     * Today's reflection, under its ISO date key.
     */
    private fun reflection(ada: JsonObject): JsonObject =
        ada.getAsJsonObject("days").getAsJsonObject(LocalDate.now().toString()).getAsJsonObject("reflection")

    @Test
    fun blankAnswerIsRefusedAndAnswersAreSubmitted() {
        AppHost.signInSubscribed("ada@example.com")
        val main = AppHost.launch()
        assertTrue(main.javaClass.name, main is MainXActivity)
        AppHost.settle(1000)
        main.findViewById<ViewGroup>(R.id.reflection_container).getChildAt(0).performClick()
        val screen = AppHost.start(shadowOf(main).nextStartedActivity)
        AppHost.settle(1000)
        val next = screen.findViewById<View>(R.id.next)

        // Spaces alone count as blank.
        AppHost.journalAnswer(screen).setText("   ")
        assertFalse("blank answer", next.isEnabled)
        AppHost.journalAnswer(screen).setText("At the meeting")
        assertTrue(next.isEnabled)
        next.performClick()
        AppHost.settle(1000)
        // One answer moves the pager to its second page.
        assertEquals(1, screen.findViewById<ViewPager2>(R.id.pager).currentItem)
        // The reflection completes only when the last page is answered.
        assertFalse("completed after one answer", reflection(ada()).has("completed_at"))
        AppHost.journalAnswer(screen).setText("Said no")
        next.performClick()
        AppHost.settle(1500)

        assertTrue(screen.isFinishing)
        val ada = ada()
        val reflection = reflection(ada)
        // r4q2 holds the second page's answer.
        assertEquals(ada.toString(), "Said no", reflection.getAsJsonObject("answers").get("r4q2").asString)
        assertTrue(ada.toString(), reflection.get("completed_at").asLong > 0)
        // Exactly one power log, of type reflection.
        assertEquals(ada.toString(), listOf("reflection"), ada.getAsJsonArray("power_logs").map { it.asJsonObject.get("type").asString })
        // Finishing starts the congratulations screen.
        assertEquals(PQCongratulationsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
