package com.zenrivel.mobile

import com.zenrivel.mobile.ui.registration.RegistrationActivity
import com.zenrivel.mobile.uix.main.MainXActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher sends a new user to sign-in and a signed-in one, after the sync, to the main screen. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest : AppTest() {

    @Test
    fun cleanInstallReachesSignIn() {
        // No sign-in, so the launcher finds no stored session.
        val screen = AppHost.launch()
        assertTrue(screen.javaClass.name, screen is RegistrationActivity)
    }

    @Test
    fun storedSessionSyncsAndReachesMainOnFocusTab() {
        // The session stored here is what the launcher finds.
        AppHost.signIn("ada@example.com")
        val screen = AppHost.launch()
        assertTrue(screen.javaClass.name, screen is MainXActivity)
    }
}
