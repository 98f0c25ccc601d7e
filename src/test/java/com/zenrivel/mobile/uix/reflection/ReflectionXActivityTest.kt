package com.zenrivel.mobile.uix.reflection

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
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

/** Job 16: the journal card opens the reflection; blank answers can't go on; the answers reach the server. */
@RunWith(RobolectricTestRunner::class)
class ReflectionXActivityTest : AppTest() {

    private fun answer(screen: Activity): EditText {
        val pager = screen.findViewById<ViewPager2>(R.id.pager)
        val list = pager.getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.findViewById(R.id.answer)
    }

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

        answer(screen).setText("   ")
        assertFalse("blank answer", next.isEnabled)
        answer(screen).setText("At the meeting")
        assertTrue(next.isEnabled)
        next.performClick()
        AppHost.settle(1000)
        assertEquals(1, screen.findViewById<ViewPager2>(R.id.pager).currentItem)
        answer(screen).setText("Said no")
        next.performClick()
        AppHost.settle(1500)

        assertTrue(screen.isFinishing)
        val ada = JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject
        val reflection = ada.getAsJsonObject("days").getAsJsonObject(LocalDate.now().toString()).getAsJsonObject("reflection")
        assertEquals(ada.toString(), "Said no", reflection.getAsJsonObject("answers").get("r4q2").asString)
    }
}
