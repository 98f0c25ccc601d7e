package com.zenrivel.mobile.ui.social_network

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.extras.group
import app.extras.groupId
import app.extras.post
import app.extras.postId
import app.extras.userId
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.social_network.group.SocialNetworkGroupActivity
import com.zenrivel.mobile.ui.social_network.post.CreateUpdatePostActivity
import com.zenrivel.mobile.ui.social_network.post.SinglePostActivity
import com.zenrivel.mobile.ui.social_network.user.SocialNetworkUserActivity
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.uix.community.CommunityNotificationActivity
import com.zenrivel.mobile.uix.main.MainXActivity
import com.google.android.material.tabs.TabLayout
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Community jobs 39-52, each driven from the screen it opens from against the backend replacement (ada is u1). */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest : AppTest() {

    @Before
    fun setUp() {
        // Every test starts signed in as ada; the notifications test switches to leo partway.
        AppHost.signIn("ada@example.com")
    }

    private fun open(type: Class<*>, setup: Intent.() -> Unit): Activity =
        AppHost.start(Intent(RuntimeEnvironment.getApplication(), type).apply(setup)).also { AppHost.settle(1500) }

    private fun shown(screen: Activity) = AppHost.describe(screen).joinToString("\n")

    private fun ada() = URL(AppHost.base + "/_test/users/ada@example.com").readText()

    /** The bytes the replacement serves at each uploaded medium's URL in [json], in order (a URL it does not serve throws). */
    private fun served(json: String) =
        Regex("\"url\":\"([^\"]+/uploads/[^\"]+)\"").findAll(json).map { URL(it.groupValues[1]).readBytes().toList() }.toList()

    /** A post opens with its text and its comments; one tap on "Load more comments" adds the next page once. */
    @Test
    fun openPostShowsItsComments() {
        // Adds 24 comments to p1 so its comments run past one page and "Load more comments"
        // appears.
        AppHost.io { for (i in 1..24) AppHost.dataProvider().createComment("p1", "Comment $i", null) }
        val screen = open(SinglePostActivity::class.java) { postId = "p1" }
        val text = shown(screen)
        assertTrue(text, text.contains("Welcome to the community!") && text.contains("Load more comments"))
        AppHost.views(screen, View.NO_ID).first { it is TextView && it.text == "Load more comments" }.performClick()
        AppHost.settle(1500)
        // One row for the post plus 25 comment rows; a page added twice would make this larger.
        assertEquals(1 + 25, screen.findViewById<RecyclerView>(R.id.post_and_comments).adapter!!.itemCount)
    }

    /** Ada unlikes the post she liked and likes its comment. */
    @Test
    fun likeAndUnlikePostAndComment() {
        val screen = open(SinglePostActivity::class.java) { postId = "p1" }
        // Index 0 is the post's like button and index 1 the first comment's; ada starts out liking
        // the post, so this tap unlikes it.
        AppHost.click(screen, R.id.like, 0)
        AppHost.click(screen, R.id.like, 1)
        val post = AppHost.io { AppHost.dataProvider().getPost("p1") }.toString()
        val comments = AppHost.io { AppHost.dataProvider().getComments("p1", null) }.toString()
        assertTrue(post, post.contains("\"likes_count\":0"))
        assertTrue(comments, comments.contains("\"likes_count\":1"))
    }

    /** A blank comment can't be sent; a written one reaches the post. */
    @Test
    fun commentIsSentOnlyWhenNotBlank() {
        val screen = open(SinglePostActivity::class.java) { postId = "p1" }
        val input = screen.findViewById<EditText>(R.id.message_input)
        input.setText("   ")
        // A comment of spaces only must leave send disabled.
        assertFalse(screen.findViewById<View>(R.id.send).isEnabled)
        input.setText("Me too")
        AppHost.click(screen, R.id.send)
        val comments = AppHost.io { AppHost.dataProvider().getComments("p1", null) }.toString()
        assertTrue(comments, comments.contains("Me too"))
    }

    /** Ada deletes her own post from the community feed's "More" menu; it leaves the server and the feed. */
    @Test
    fun deleteOwnPostFromFeed() {
        val main = AppHost.launch()
        AppHost.click(main, R.id.x_bottom_bar_community)
        AppHost.settle(2000)
        assertTrue(shown(main), shown(main).contains("Ten reps before coffee."))
        // The first More button belongs to the first post in the feed, ada's own.
        AppHost.views(main, R.id.more)[0].performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The shadow calls the menu listener directly, since a popup cannot be tapped in this
        // test.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete))
        AppHost.settle(300)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(1500)
        // getPost throws for a deleted post; runCatching turns that into null.
        assertTrue(runCatching { AppHost.io { AppHost.dataProvider().getPost("p3") } }.getOrNull() == null)
        assertFalse(shown(main), shown(main).contains("Ten reps before coffee."))
    }

    /** Ada deletes her own post from its screen, which closes. */
    @Test
    fun deleteOwnPostClosesItsScreen() {
        val screen = open(SinglePostActivity::class.java) { postId = "p3" }
        // On the post's own screen, delete is reached through the toolbar menu instead of a popup.
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete, 0)
        AppHost.settle(300)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(1500)
        assertTrue(screen.isFinishing)
        assertTrue(runCatching { AppHost.io { AppHost.dataProvider().getPost("p3") } }.getOrNull() == null)
    }

    /** Following a private user sends a request, the button reads Requested; a second tap withdraws it and reads
     *  Follow. Unfollowing a followed user reads Follow. */
    @Test
    fun followRequestToPrivateUserAndWithdraw() {
        fun button(screen: Activity) = (AppHost.views(screen, R.id.follow)[0] as LoadingActionButton).getTitle()
        val leo = open(SocialNetworkUserActivity::class.java) { userId = "u8" }
        AppHost.click(leo, R.id.follow)
        // Ada's record is read after each tap, so both the request and its withdrawal are checked.
        val requested = ada()
        assertEquals("Requested", button(leo))
        AppHost.click(leo, R.id.follow)
        val withdrawn = ada()
        assertEquals("Follow", button(leo))
        assertTrue(requested, requested.contains("\"requested\":[\"u8\"]"))
        assertTrue(withdrawn, withdrawn.contains("\"requested\":[]"))
        val maya = open(SocialNetworkUserActivity::class.java) { userId = "u7" }
        AppHost.click(maya, R.id.follow)
        assertEquals("Follow", button(maya))
        // Ada's following list ends empty after she unfollows maya.
        assertTrue(ada(), ada().contains("\"following\":[]"))
    }

    /** Ada leaves the group she is in and joins it again. */
    @Test
    fun leaveAndJoinGroup() {
        val screen = open(SocialNetworkGroupActivity::class.java) { groupId = "gr1" }
        assertTrue(shown(screen), shown(screen).contains("Morning practice"))
        AppHost.click(screen, R.id.follow)
        // The group is read between the taps, so both leaving and joining are checked.
        val left = AppHost.io { AppHost.dataProvider().getGroup("gr1") }.toString()
        AppHost.click(screen, R.id.follow)
        val joined = AppHost.io { AppHost.dataProvider().getGroup("gr1") }.toString()
        assertTrue(left, left.contains("\"is_member\":false"))
        assertTrue(joined, joined.contains("\"is_member\":true"))
    }

    /** The community tab shows the feeds with posts of the community, and the New tab the profile enables. */
    @Test
    fun communityTabShowsFeeds() {
        val main = AppHost.launch()
        assertTrue(main.javaClass.name, main is MainXActivity)
        AppHost.click(main, R.id.x_bottom_bar_community)
        AppHost.settle(2000)
        val text = shown(main)
        // Either seeded post is enough, whichever feed tab opens first.
        assertTrue(text, text.contains("Welcome to the community!") || text.contains("Ten reps before coffee."))
        // ada's profile has features.new_feed, so the New tab is offered
        val tabs = AppHost.views(main, R.id.tabs).single() as TabLayout
        assertEquals(listOf("Following", "Trending", "New"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // the strip above the feeds lists the one group ada follows, and a tap opens it
        val strip = main.findViewById<ViewGroup>(R.id.following_groups_container).getChildAt(0) as RecyclerView
        // Ada follows exactly one group, so the strip has a single row.
        assertEquals(1, strip.adapter!!.itemCount)
        strip.getChildAt(0).performClick()
        assertEquals(SocialNetworkGroupActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Leo sees ada's follow request among his notifications, which are then marked seen. */
    @Test
    fun notificationsShowAndAreMarkedSeen() {
        // While still signed in as ada, she follows leo, which only sends a request because his
        // profile is private.
        AppHost.io { AppHost.dataProvider().followUser("u8") }
        AppHost.signIn("leo@example.com")
        val text = shown(open(CommunityNotificationActivity::class.java) { })
        val leo = URL(AppHost.base + "/_test/users/leo@example.com").readText()
        assertTrue(text, text.contains("wants to follow you"))
        // Every notification must now be seen, with none left unseen.
        assertTrue(leo, leo.contains("\"seen\":true") && !leo.contains("\"seen\":false"))
    }

    /** An empty post can't be sent; a written one with two pictures is published in the group, the screen closes
     *  and the server serves each picture's bytes. */
    @Test
    fun createGroupPost() {
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        val gr1 = AppHost.io { AppHost.dataProvider().getGroup("gr1") }
        val screen = open(CreateUpdatePostActivity::class.java) { group = gr1 }
        // The post has no text yet, so submit stays disabled.
        assertFalse(screen.findViewById<View>(R.id.submit).isEnabled)
        screen.findViewById<EditText>(R.id.post_text).setText("Hello group")
        // Different sizes and fill bytes make a swapped, mixed up or cut-short upload fail the
        // comparison.
        val pictures = listOf(ByteArray(48) { 1 }, ByteArray(64) { 2 })
        pictures.forEachIndexed { i, bytes -> AppHost.pickImage(screen, R.id.insert_image, Uri.parse("content://pictures/$i.png"), bytes) }
        AppHost.click(screen, R.id.submit)
        AppHost.settle(1500)
        val posts = AppHost.io { AppHost.dataProvider().getGroupPosts("gr1", null) }.toString()
        assertTrue(screen.isFinishing)
        assertTrue(posts, posts.contains("Hello group"))
        assertEquals(pictures.map { it.toList() }, served(posts))
    }

    /** Ada edits her own post's text and adds a picture, then adds a second beside the first; the server serves both. */
    @Test
    fun editOwnPost() {
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        val pictures = listOf(ByteArray(48) { 3 }, ByteArray(64) { 4 })
        pictures.forEachIndexed { i, bytes ->
            val p3 = AppHost.io { AppHost.dataProvider().getPost("p3") }
            val screen = open(CreateUpdatePostActivity::class.java) { post = p3 }
            screen.findViewById<EditText>(R.id.post_text).setText("Twenty reps before coffee.")
            AppHost.pickImage(screen, R.id.insert_image, Uri.parse("content://pictures/p3-$i.png"), bytes)
            AppHost.click(screen, R.id.submit)
            AppHost.settle(1500)
            assertTrue(screen.isFinishing)
        }
        val post = AppHost.io { AppHost.dataProvider().getPost("p3") }.toString()
        assertTrue(post, post.contains("Twenty reps before coffee."))
        // Both pictures must be served in the order they were added.
        assertEquals(pictures.map { it.toList() }, served(post))
    }
}
