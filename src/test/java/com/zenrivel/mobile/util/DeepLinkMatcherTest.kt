package com.zenrivel.mobile.util

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// PIApplication is still out of the build: a plain Application hosts this test until it compiles.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeepLinkMatcherTest {

    @Test
    fun onlyTheResetPasswordLinkMatches() {
        val link = Uri.parse("https://app.example/reset_password?code=123456")
        assertEquals(1, getMatcher().match(link))
        assertEquals("123456", link.getQueryParameter("code"))
        assertEquals(-1, getMatcher().match(Uri.parse("https://app.example/other")))
        assertEquals(-1, getMatcher().match(Uri.parse("https://elsewhere.example/reset_password")))
    }
}
