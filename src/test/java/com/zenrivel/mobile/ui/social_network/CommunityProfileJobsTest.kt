package com.zenrivel.mobile.ui.social_network

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.database.Cursor
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.extras.groupId
import app.extras.postId
import app.extras.userId
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.tabs.TabLayout
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.social_network.group.SocialNetworkGroupActivity
import com.zenrivel.mobile.ui.social_network.image.ImageViewActivity
import com.zenrivel.mobile.ui.social_network.post.SinglePostActivity
import com.zenrivel.mobile.ui.social_network.user.SocialNetworkUserActivity
import com.zenrivel.mobile.uix.community.CommunityEditProfileActivity
import com.zenrivel.mobile.uix.community.CommunityExploreActivity
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Community jobs 46, 47 (notifications), 49, 51 and 52, each from the screen it opens from. */
@RunWith(RobolectricTestRunner::class)
class CommunityProfileJobsTest : AppTest() {

    /**
     * Builds the intent with the caller's extras and waits 1.5 s so the screen's loads land before
     * any assertion reads it.
     */
    private fun open(type: Class<*>, setup: Intent.() -> Unit = {}): Activity =
        AppHost.start(Intent(RuntimeEnvironment.getApplication(), type).apply(setup)).also { AppHost.settle(1500) }

    /**
     * Joins the screen's described lines so that a failed assertion prints what was on screen.
     */
    private fun shown(screen: Activity) = AppHost.describe(screen).joinToString("\n")

    /**
     * Reads the test backend's record of the account as raw JSON text; the checks match exact
     * substrings, so key names and spacing must match the server's output.
     */
    private fun user(email: String) = URL(AppHost.base + "/_test/users/$email").readText()

    /** Tapping a post's image opens the full-screen viewer, which pages to its second image; Glide loads them. */
    @Test
    fun postImageOpensFullScreen() {
        AppHost.signIn("ada@example.com")
        val post = open(SinglePostActivity::class.java) { postId = "p4" }
        (AppHost.views(post, R.id.images)[0] as ViewGroup).getChildAt(0).performClick()
        val viewer = AppHost.next(post)
        assertTrue(viewer is ImageViewActivity)
        // The viewer's counter starts on the tapped image, "1/2".
        assertTrue(shown(viewer), shown(viewer).contains("1/2"))
        val pager = viewer.findViewById<ViewPager>(R.id.images)
        // Moving to index 1 should turn the counter to "2/2" once the pager settles.
        pager.currentItem = 1
        AppHost.settle(1500)
        assertTrue(shown(viewer), shown(viewer).contains("2/2"))
        // Each pager child must be a PhotoView; both pages are expected because ViewPager's
        // default offscreen limit of 1 keeps the second page alongside the first.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) as PhotoView }
        assertTrue(page.size == 2 && page.all { it.drawable != null })
    }

    /** "Do not notify" on a followed user and a joined group mutes them; "notify" unmutes. */
    @Test
    fun doNotNotifyMutesUserAndGroup() {
        AppHost.signIn("ada@example.com")
        fun pick(screen: Activity, item: Int) {
            AppHost.views(screen, R.id.notification_icon)[0].performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The shadow popup does not dispatch clicks by itself, so the stored listener is
            // called with the chosen item.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            AppHost.settle(1500)
        }
        val maya = open(SocialNetworkUserActivity::class.java) { userId = "u7" }
        pick(maya, R.id.do_no_notify)
        pick(open(SocialNetworkGroupActivity::class.java) { groupId = "gr1" }, R.id.do_no_notify)
        // Muting the user and the group must each reach the server as a one-element list.
        val muted = user("ada@example.com")
        assertTrue(muted, muted.contains("\"muted_users\":[\"u7\"]") && muted.contains("\"muted_groups\":[\"gr1\"]"))
        // Reuses maya's screen; only the user list is checked afterwards, so the group stays
        // muted.
        pick(maya, R.id.notify)
        assertTrue(user("ada@example.com").contains("\"muted_users\":[]"))
    }

    /** The explore screen lists the groups; a search sends its query and shows the users found. */
    @Test
    fun exploreGroupsAndSearch() {
        AppHost.signIn("ada@example.com")
        val explore = open(CommunityExploreActivity::class.java)
        assertTrue(shown(explore), shown(explore).contains("Coaches corner"))
        val search = explore.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("maya", true)
        // The search result arrives from the backend, so this polls for up to 30 s instead of a
        // fixed settle.
        AppHost.settleUntil(30000) { shown(explore).contains("Maya Public") }
        val text = shown(explore)
        // Only the public match may be listed; a listed "Leo Private" fails the test.
        assertTrue(text, text.contains("Maya Public") && !text.contains("Leo Private"))
    }

    /** Leo accepts maya's request from his own connections, then follows her back from his followers. */
    @Test
    fun acceptFollowRequestAndFollowBack() {
        AppHost.signIn("leo@example.com")
        // Refreshes leo's stored profile on the io helper before his own screen opens.
        AppHost.io { AppHost.dataProvider().refreshProfile() }
        val own = open(SocialNetworkUserActivity::class.java) { userId = "u8" }
        own.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.connections, 0)
        val screen = AppHost.next(own)
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        // Tab index 2 is where maya's request is accepted and index 0 is where she is followed
        // back, so the three-tab order matters.
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(2)!!.select()
        AppHost.settle(1500)
        assertTrue(shown(screen), shown(screen).contains("Maya Public"))
        AppHost.click(screen, R.id.action)
        // Accepting puts u8 after maya's existing u1 in her following list.
        assertTrue(user("maya@example.com").contains("\"following\":[\"u1\",\"u8\"]"))
        tabs.getTabAt(0)!!.select()
        AppHost.settle(1500)
        AppHost.click(screen, R.id.action)
        // Following back gives leo exactly one followed user, u7.
        assertTrue(user("leo@example.com").contains("\"following\":[\"u7\"]"))
    }

    /** Ada picks a new avatar and edits her community profile; the empty first name is ignored, the rest reaches the server. */
    @Test
    fun editCommunityProfile() {
        AppHost.signIn("ada@example.com")
        AppHost.online()
        val screen = open(CommunityEditProfileActivity::class.java)
        // Registers the provider under the authority "pictures" so the content URI below resolves
        // to a PNG type.
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        // The picked file is 64 bytes, 0 through 63.
        AppHost.pickImage(screen, R.id.avatar_layout, Uri.parse("content://pictures/me.png"), ByteArray(64) { it.toByte() })
        // The blank first name must be ignored, leaving "Ada" on the server.
        screen.findViewById<EditText>(R.id.first_name_input).setText("")
        screen.findViewById<EditText>(R.id.bio_input).setText("Calm coder")
        screen.findViewById<EditText>(R.id.website_input).setText("https://ada.example")
        // Turning the public switch off is stored as "private":true.
        screen.findViewById<SwitchCompat>(R.id.public_profile).isChecked = false
        AppHost.click(screen, R.id.save)
        AppHost.settle(2000)
        val ada = user("ada@example.com")
        // The screen closes itself once the save is done.
        assertTrue(screen.isFinishing)
        assertTrue(ada, ada.contains("\"first_name\":\"Ada\"") && ada.contains("Calm coder") && ada.contains("https://ada.example") && ada.contains("\"private\":true"))
        // The avatar must have been uploaded, so its URL points into the backend's uploads path.
        assertTrue(ada, ada.contains("\"avatar_url\":\"${AppHost.base}/uploads/"))
    }
}

/** The picker's source of the avatar picture: it only names the picture's type. */
class Pictures : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    /**
     * Only getType is used; queries return no rows.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
