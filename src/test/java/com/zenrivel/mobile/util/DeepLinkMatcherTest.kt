package com.zenrivel.mobile.util

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.junit.After
import org.koin.core.context.stopKoin

@RunWith(RobolectricTestRunner::class)
class DeepLinkMatcherTest {

    /**
     * Koin's context is global; stopping it after each test lets the next one start it afresh.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun onlyTheResetPasswordLinkMatches() {
        val link = Uri.parse("https://app.example/reset_password?code=123456")
        assertEquals(1, getMatcher().match(link))
        assertEquals("123456", link.getQueryParameter("code"))
        assertEquals(-1, getMatcher().match(Uri.parse("https://app.example/other")))
        // The right path on another host gives -1 as well.
        assertEquals(-1, getMatcher().match(Uri.parse("https://elsewhere.example/reset_password")))
    }
}
