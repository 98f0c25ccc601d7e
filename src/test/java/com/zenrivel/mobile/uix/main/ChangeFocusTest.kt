package com.zenrivel.mobile.uix.main

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Change focus" offers the unfinished earlier day; yes makes it today's focus. */
@RunWith(RobolectricTestRunner::class)
class ChangeFocusTest : AppTest() {

    private fun focusTitle(main: AppCompatActivity): CharSequence =
        (main.findViewById<ViewGroup>(R.id.fod_container).getChildAt(0)).findViewById<android.widget.TextView>(R.id.title).text

    @Test
    fun unfinishedDayReplacesTodaysFocus() {
        AppHost.signInSubscribed("ada@example.com")
        val main = AppHost.launch() as MainXActivity
        AppHost.settle(1000)
        assertEquals("Focus: The Pleaser", focusTitle(main))

        main.findViewById<android.view.View>(R.id.btn_optional).performClick()
        AppHost.settle(300)
        // single() fails unless exactly one such dialog is shown.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<UnfinishedDayDialog>().single()
        val text = (dialog as AppCompatDialogFragment).dialog!!.findViewById<android.widget.TextView>(R.id.description).text
        assertTrue(text.toString(), text.contains("Meet your Judge"))
        dialog.dialog!!.findViewById<android.view.View>(R.id.action_yes).performClick()
        // The wait lets the focus swap come back from the server.
        AppHost.settle(3000)

        assertEquals("Focus: Meet your Judge", focusTitle(main))
    }
}
