package com.zenrivel.mobile.ui.social_network

import android.content.Intent
import app.extras.postId
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.ui.social_network.post.SinglePostActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Community jobs 39-52, each driven from the screen it opens from against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    @Before
    fun backend() {
        AppHost.startBackend()
        AppHost.signIn("ada@example.com")
    }

    @After
    fun stop() = AppHost.stop()

    private fun post(id: String) = AppHost.start(Intent(RuntimeEnvironment.getApplication(), SinglePostActivity::class.java).apply { postId = id })

    /** Job 40: a post opens with its text and its comments. */
    @Test
    fun openPostShowsItsComments() {
        val screen = post("p1")
        AppHost.settle(1500)
        val shown = AppHost.describe(screen).joinToString("\n")
        assertTrue(shown, shown.contains("Welcome to the community!") && shown.contains("Thanks Maya"))
    }
}
