package com.zenrivel.mobile.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.api.ApiException
import app.userprefs.UserPrefs
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.registration.RegistrationActivity
import com.zenrivel.mobile.uix.settings.SettingsXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The terms sheet, signing out (asked or forced) and the forced update; the session refresh they rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun user(email: String): String = URL("${AppHost.base}/_test/users/$email").readText()

    @Test
    fun updatedTermsBlockMainUntilAgreed() {
        // A new account that has not yet agreed to the terms; signUp runs off the main thread.
        AppHost.io { AppHost.dataProvider().signUp("ivy@example.com", "ivy2", "Passw0rd!") }
        val main = AppHost.launch() as AppCompatActivity
        val sheet = main.supportFragmentManager.findFragmentByTag("TERMS_TAG") as DialogFragment
        // Not cancelable, so back cannot dismiss it without agreeing.
        assertFalse(sheet.isCancelable)
        val page = sheet.dialog!!.findViewById<WebView>(R.id.web_view)
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Use the app kindly"))
        sheet.dialog!!.findViewById<View>(R.id.accept_terms).performClick()
        AppHost.settle(1000)
        // Agreeing must reach the server, not only close the sheet.
        assertTrue(user("ivy@example.com").contains("\"terms_accepted\":true"))
        assertNull(main.supportFragmentManager.findFragmentByTag("TERMS_TAG"))
    }

    @Test
    fun signOutClearsTheSessionAndReturnsToRegistration() {
        AppHost.signIn("ada@example.com")
        val settings = AppHost.start(Intent(app, SettingsXActivity::class.java))
        settings.findViewById<View>(R.id.sign_out).performClick()
        AppHost.settle(1000)
        assertNull(UserPrefs(app).token)
        assertTrue(AppHost.follow(shadowOf(settings).nextStartedActivity) is RegistrationActivity)
    }

    @Test
    fun expiredSessionThatCannotRefreshSignsOut() {
        AppHost.signIn("ada@example.com")
        val settings = AppHost.start(Intent(app, SettingsXActivity::class.java))
        // The server expires the access token, and the refresh token is replaced by one the server
        // does not know, so the refresh has to fail.
        AppHost.testCall("/_test/users/ada@example.com/expire_token")
        UserPrefs(app).setRefreshToken("rt-gone")
        // io goes through Future.get, which wraps the failure in an ExecutionException; the cause
        // is the ApiException.
        val e = runCatching { AppHost.io { AppHost.dataProvider().getCoach() } }.exceptionOrNull()?.cause as ApiException
        assertEquals("FB003", e.code)
        // Lets the sign-out post its navigation to the main looper.
        AppHost.settle()
        assertNull(UserPrefs(app).token)
        assertTrue(AppHost.follow(shadowOf(settings).nextStartedActivity) is RegistrationActivity)
    }

    @Test
    fun refreshStoresBothTokensSoASecondRefreshWorks() {
        AppHost.signIn("ada@example.com")
        val token = UserPrefs(app).token
        val refresh = UserPrefs(app).refreshToken
        // The second round refreshes with the refresh token stored by the first, so storing only
        // the new access token fails it.
        repeat(2) {
            AppHost.testCall("/_test/users/ada@example.com/expire_token")
            assertNotNull(AppHost.io { AppHost.dataProvider().getCoach() })
        }
        assertNotEquals(token, UserPrefs(app).token)
        assertNotEquals(refresh, UserPrefs(app).refreshToken)
    }

    @Test
    fun unsupportedVersionOnAnyCallShowsTheBlockingUpdateDialog() {
        AppHost.signIn("ada@example.com")
        val settings = AppHost.start(Intent(app, SettingsXActivity::class.java)) as AppCompatActivity
        // A call succeeds before the minimum version is raised, so the dialog comes from the
        // version check alone.
        assertNotNull(AppHost.io { AppHost.dataProvider().getCoach() })
        // the server checks x-app-version only when the header is there
        AppHost.testCall("/_test/min_app_version", """{"version":"99.0"}""")
        // The failure is expected and ignored; the dialog is what the test checks.
        runCatching { AppHost.io { AppHost.dataProvider().getCoach() } }
        AppHost.settle()
        val dialog = settings.supportFragmentManager.findFragmentByTag("version_not_supported_tag") as DialogFragment
        assertFalse(dialog.isCancelable)
    }
}
