package com.zenrivel.mobile.uix.settings

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings opened from the profile tab's menu of a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /** Signs in, starts the app and picks Settings in the profile tab's menu. */
    private fun openSettings(email: String = "ada@example.com"): FragmentActivity {
        AppHost.signIn(email)
        val main = AppHost.launch() as FragmentActivity
        // The profile tab has its own toolbar, so its menu is looked up inside profile_container;
        // the action runs as if Settings were tapped.
        main.findViewById<View>(R.id.profile_container).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.settings, 0)
        // Robolectric only records the started intent, so the Settings screen is started from it
        // here.
        val settings = AppHost.start(shadowOf(main).nextStartedActivity) as FragmentActivity
        AppHost.settle()
        return settings
    }

    private fun FragmentActivity.open(row: Int): Fragment {
        findViewById<View>(row).performClick()
        AppHost.settle()
        // !! fails the test at once when the row opened no fragment in settings_container.
        return supportFragmentManager.findFragmentById(R.id.settings_container)!!
    }

    /** Sets the time picker the fragment shows and presses OK. */
    private fun Fragment.pick(hours: Int, minutes: Int) {
        val picker = (childFragmentManager.findFragmentByTag("time_picker_tag") as DialogFragment).dialog as TimePickerDialog
        picker.updateTime(hours, minutes)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<android.widget.TextView>(id).text.toString()

    /** Starts the app again, whose startup sync worker sends the profile, and reads the user as the server stores it. */
    private fun syncedUser(email: String = "ada@example.com"): JsonObject {
        AppHost.launch()
        return JsonParser.parseString(URL(AppHost.base + "/_test/users/$email").readText()).asJsonObject
    }

    @Test
    fun scheduleRejectsOutOfRangeTimesPushesReflectionAndSyncs() {
        val schedule = openSettings().open(R.id.schedule_settings)
        assertTrue(schedule is MyScheduleFragment)
        // Returns the error dialog, if any, and removes it at once, so each pick is judged on its
        // own: null means the time was accepted.
        fun holdOn() = schedule.childFragmentManager.findFragmentByTag("error_fragment_tag")?.also {
            schedule.childFragmentManager.beginTransaction().remove(it).commitNow()
        }
        schedule.requireView().findViewById<View>(R.id.first_coach_challenge_time).performClick()
        AppHost.settle()
        // 4:55 AM is out of range for the first challenge and 5:55 PM for reflections, while 6:00
        // PM is taken.
        schedule.pick(4, 55)
        assertNotNull(holdOn())
        schedule.requireView().findViewById<View>(R.id.reflections_time).performClick()
        AppHost.settle()
        schedule.pick(17, 55)
        assertNotNull(holdOn())
        schedule.requireView().findViewById<View>(R.id.reflections_time).performClick()
        AppHost.settle()
        schedule.pick(18, 0)
        assertNull(holdOn())
        assertEquals("06:00 PM", schedule.text(R.id.reflections_time))
        schedule.requireView().findViewById<View>(R.id.first_coach_challenge_time).performClick()
        AppHost.settle()
        // Moving the first challenge to 10:00 AM also shifts reflections from 06:00 PM to 07:00
        // PM, as checked below.
        schedule.pick(10, 0)
        assertNull(holdOn())
        assertEquals("10:00 AM", schedule.text(R.id.first_coach_challenge_time))
        assertEquals("07:00 PM", schedule.text(R.id.reflections_time))
        // The times sit one level down, in profile.profile, in 24-hour form: 07:00 PM is stored as
        // 19:00.
        val stored = syncedUser().getAsJsonObject("profile").getAsJsonObject("profile")
        assertEquals("10:00", stored.get("challenge_start_time").asString)
        assertEquals("19:00", stored.get("reflection_time").asString)
    }

    @Test
    fun pushTogglesAndReminderTimeReachTheStoredProfile() {
        val push = openSettings().open(R.id.push_notifications)
        for (row in listOf(R.id.focus_of_the_day, R.id.coach_challenge, R.id.coach_challenge_expiration, R.id.reflections, R.id.community)) {
            push.requireView().findViewById<View>(row).performClick()
            AppHost.settle()
        }
        // Each row was tapped once from its starting state, so the reflections switch is now off.
        assertFalse(push.requireView().findViewById<View>(R.id.reflections_checkbox).isSelected)
        push.requireView().findViewById<View>(R.id.focus_of_the_day_time).performClick()
        AppHost.settle()
        push.pick(7, 30)
        val stored = syncedUser().getAsJsonObject("profile").getAsJsonObject("settings").getAsJsonObject("push_notifications")
        // All five flags are false after the taps; the keys are listed in the order of the rows
        // tapped above.
        for (key in listOf("audio", "challenge", "expiration", "reflections", "community")) assertFalse(key, stored.get(key).asBoolean)
        assertEquals("07:30", stored.get("audio_reminder_time").asString)
    }

    @Test
    fun shareDataWithCoachReachesTheServer() {
        val settings = openSettings()
        assertTrue(settings.findViewById<View>(R.id.coach_settings).isShown)
        val coach = settings.open(R.id.coach_settings)
        val share = coach.requireView().findViewById<SwitchCompat>(R.id.share_data)
        assertFalse(share.isChecked)
        share.performClick()
        AppHost.settle(1000)
        // Read straight from the server with no relaunch, so the switch must send the change by
        // itself within the 1 s wait.
        val user = JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject
        assertTrue(user.getAsJsonObject("profile").getAsJsonObject("coach").get("share_data").asBoolean)
    }

    @Test
    fun supportOpensTheSupportPageAndTheVersionShows() {
        val settings = openSettings()
        assertEquals("and-2.4.2.189", settings.findViewById<android.widget.TextView>(R.id.app_version_value).text.toString())
        settings.findViewById<View>(R.id.support).performClick()
        // The support row starts a view intent, which Robolectric records instead of opening a
        // browser.
        val page = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://support.example/", page.dataString)
    }
}
