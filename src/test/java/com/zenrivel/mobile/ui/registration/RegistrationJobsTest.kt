package com.zenrivel.mobile.ui.registration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.userprefs.UserPrefs
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.PrivacyPolicyActivity
import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import com.zenrivel.mobile.ui.welcome.WelcomeActivity
import com.zenrivel.mobile.uix.main.MainXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Checking an email, signing up, signing in, reset codes and new passwords, the policy pages. */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call starts a new RegistrationActivity, so every test and every helper call begins on
     * the email screen.
     */
    private fun registration(): Activity = AppHost.start(Intent(app, RegistrationActivity::class.java))

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) {
        // The settle after the click lets the click's follow-up work run before the next lookup or
        // assertion.
        a.findViewById<View>(id).performClick()
        AppHost.settle(600)
    }

    private fun screen(a: Activity) = (a as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The !! fails the test if the view model has posted no state yet.
     */
    private fun state(a: Activity) = (a as AppCompatActivity).getViewModel(SignInViewModel::class, null, null).stateLiveData.value!!

    /** The message of the registration error dialog now shown. */
    private fun errorShown(a: Activity): String {
        val manager = (a as AppCompatActivity).supportFragmentManager
        // Waits for the dialog tagged "registration_error_tag" to appear, since it only shows once
        // the server has answered.
        AppHost.settleUntil(10000) { manager.findFragmentByTag("registration_error_tag") != null }
        return (manager.findFragmentByTag("registration_error_tag") as DialogFragment).dialog!!.findViewById<TextView>(R.id.message).text.toString()
    }

    private fun enterEmail(email: String): Activity = registration().also {
        type(it, R.id.email_input, email)
        click(it, R.id.submit)
        // Returns only once the status check has answered and the email screen has been replaced.
        AppHost.settleUntil(10000) { screen(it) !is RegistrationEmailFragment }
    }

    /** The activity the screen starts once its work is done (the sign-in's sync may take a while). */
    private fun next(a: Activity): Intent {
        // The peek leaves the intent in place, and nextStartedActivity then takes it, so a second
        // next() would need another started activity.
        AppHost.settleUntil(20000) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * The test server's raw record for the email; tests match substrings of this JSON.
     */
    private fun user(email: String): String = URL("${AppHost.base}/_test/users/$email").readText()

    private fun resetCode(email: String): String =
        Regex("\"code\":\"(\\w+)\"").find(URL("${AppHost.base}/_test/users/$email/reset_code").readText())!!.groupValues[1]

    @Test
    fun emailCheckRoutesKnownUnknownAndInvitedEmails() {
        val a = registration()
        // An address with no dot after the @ must leave submit disabled.
        type(a, R.id.email_input, "ada@example")
        assertFalse(a.findViewById<View>(R.id.submit).isEnabled)
        assertTrue(screen(enterEmail("ada@example.com")) is SignInFragment)
        val unknown = enterEmail("nobody@example.com")
        assertTrue(screen(unknown) is VerificationErrorFragment)
        assertTrue(app.getString(R.string.registration_not_match_record) in AppHost.describe(unknown))
        val invited = enterEmail("ivy@example.com")
        assertTrue(screen(invited) is SignUpFragment)
        // An invited email carries its invite code into the sign-in state.
        assertEquals("INVITE-IVY", state(invited).code)
    }

    @Test
    fun invitedUserSignsUpAndReachesMain() {
        val a = enterEmail("ivy@example.com")
        type(a, R.id.nickname_input, "ivy_new")
        type(a, R.id.password_input, "Abcdefg1!")
        type(a, R.id.repeat_password_input, "Abcdefg1!")
        click(a, R.id.submit)
        assertTrue(user("ivy@example.com").contains("\"chat_name\":\"ivy_new\""))
        assertTrue(AppHost.follow(next(a)) is MainXActivity)
    }

    @Test
    fun signUpRulesAndServerRefusalsShowTheirErrors() {
        val a = enterEmail("ivy@example.com")
        fun signUp(nickname: String, password: String): String {
            type(a, R.id.nickname_input, nickname)
            type(a, R.id.password_input, password)
            type(a, R.id.repeat_password_input, password)
            click(a, R.id.submit)
            // Dismissing the dialog makes the next errorShown wait for a new dialog instead of
            // reading this one again.
            return errorShown(a).also { (a as AppCompatActivity).supportFragmentManager.findFragmentByTag("registration_error_tag").let { (it as DialogFragment).dismiss() }; AppHost.settle() }
        }
        // A space in the nickname, a password with no capital, and a nickname already taken each
        // give their own message.
        assertEquals(app.getString(R.string.registration_nickname_should_contain), signUp("ivy new", "Abcdefg1!"))
        assertEquals(app.getString(R.string.registration_password_should_be), signUp("ivy", "abcdefg1!"))
        assertEquals(app.getString(R.string.registration_try_different_nickname), signUp("ada", "Abcdefg1!"))
        // an email the team list lost after its status check
        val b = enterEmail("nobody@example.com")
        (b as AppCompatActivity).getViewModel(SignInViewModel::class, null, null).signUp(b, "Abcdefg1!", "nobody")
        // The unknown email shows no sign-up form, so signUp is called on the view model directly.
        AppHost.settle(600)
        assertEquals(app.getString(R.string.registration_not_match_record), errorShown(b))
    }

    @Test
    fun signInRefusesAWrongPasswordAndThenReachesMain() {
        val a = enterEmail("ada@example.com")
        type(a, R.id.password_input, "Wrong-pass1")
        click(a, R.id.submit)
        assertEquals(app.getString(R.string.registration_invalid_credentials), errorShown(a))
        type(a, R.id.password_input, "Passw0rd!")
        click(a, R.id.submit)
        // The token must be stored before the main screen is reached.
        assertNotNull(UserPrefs(app).token)
        assertTrue(AppHost.follow(next(a)) is MainXActivity)
    }

    private fun requestCode(email: String): Activity = enterEmail(email).also {
        click(it, R.id.reset_password)
        click(it, R.id.submit)
    }

    @Test
    fun secondResetCodeWithinTheWindowShowsTheTimeLeft() {
        assertTrue(screen(requestCode("ada@example.com")) is SetNewPasswordFragment)
        val again = requestCode("ada@example.com")
        val message = errorShown(again)
        // The seconds left fall while the test runs, so any value from 50 to 59 passes.
        assertTrue(message, message.matches(Regex(".* in 5\\d seconds\\.")))
    }

    @Test
    fun resetLinkCodeSetsTheNewPassword() {
        // The code is requested through the data provider rather than the screens, so only the
        // link path is exercised.
        AppHost.io { AppHost.dataProvider().forgotPassword("ada@example.com") }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/reset_password?code=" + resetCode("ada@example.com")))
        // WelcomeActivity must route the link's code to SetNewPasswordFragment.
        val a = AppHost.follow(link.setClass(app, WelcomeActivity::class.java))
        assertTrue(screen(a) is SetNewPasswordFragment)
        type(a, R.id.password_input, "Newpass1!")
        click(a, R.id.submit)
        assertTrue(user("ada@example.com").contains("\"password\":\"Newpass1!\""))
    }

    @Test
    fun typedResetCodeIsCheckedByTheServer() {
        val a = requestCode("ada@example.com")
        type(a, R.id.code_input, "000000x")
        type(a, R.id.password_input, "Newpass1!")
        click(a, R.id.submit)
        assertEquals(app.getString(R.string.registration_invalid_code_message), errorShown(a))
        // The password field keeps its text after the refusal, so only the code is typed again.
        type(a, R.id.code_input, resetCode("ada@example.com"))
        click(a, R.id.submit)
        assertTrue(user("ada@example.com").contains("\"password\":\"Newpass1!\""))
        assertEquals(WelcomeActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun termsLinkOpensTheTermsPage() {
        val a = registration()
        val text = a.findViewById<TextView>(R.id.agreement).text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(a.findViewById(R.id.agreement))
        // The span starts the page from the application context, so the intent is read from the
        // application's shadow.
        val page = AppHost.start(shadowOf(app).nextStartedActivity)
        assertTrue(page is PrivacyPolicyActivity)
        assertEquals("https://www.company.example/terms-conditions/", shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_content)).lastLoadedUrl)
    }
}
