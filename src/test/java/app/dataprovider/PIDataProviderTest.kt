/*
 * Exercises the data provider that AppHost hands out against the stub backend, one behaviour per
 * test: a day read again after the server stops, queued PQ rep logs and catch-ups, a call made
 * without a token, paged user lists, notification flags, the avatar upload and profile edits. Most
 * tests sign in first, then call provider methods inside io and check the returned Gson objects or
 * what UserPrefs and LocalDataProvider hold afterwards.
 */
package app.dataprovider

import android.app.Application
import app.data.provider.getAvatarUrl
import app.data.provider.getBio
import app.data.provider.getChallenges
import app.data.provider.getDate
import app.data.provider.getItems
import app.data.provider.getProfile
import app.data.provider.getContent
import app.data.provider.getStatus
import app.data.provider.getUserId
import app.data.provider.id
import app.data.provider.pqReps
import app.data.provider.toHtml
import app.userprefs.UserPrefs
import com.zenrivel.dataprovider.local.LocalDataProvider
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppHost.io
import com.zenrivel.mobile.AppTest
import com.zenrivel.stubs.BackendServer
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PIDataProviderTest : AppTest() {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value: each access asks AppHost again, so after a sign-in the test
     * reaches whatever provider AppHost then holds.
     */
    private val provider: PIDataProvider get() = AppHost.dataProvider()

    private fun signIn() = AppHost.signIn("ada@example.com")

    @Test
    fun dayIsSavedInRoomAndReadBackOffline() {
        // The first getDay runs with the server up; after BackendServer stops, the second getDay
        // has to be answered without it.
        AppHost.signInSubscribed("ada@example.com")
        val today = LocalDate.now().toString()
        val fetched = io { provider.getDay(today) }
        BackendServer.stop()
        val stored = io { provider.getDay(today) }
        val challengeIds = stored.getChallenges()?.map { it.asJsonObject.id }
        assertEquals(today, stored.getDate())
        assertEquals(fetched.id, stored.id)
        // Non-empty is checked first so the equality below cannot pass on two empty lists; the !!
        // fails the test if the stored day has no challenges.
        assertTrue(challengeIds!!.isNotEmpty())
        assertEquals(fetched.getChallenges()?.map { it.asJsonObject.id }, challengeIds)
    }

    @Test
    fun pendingPqLogIsMarkedSyncedAfterUpload() {
        signIn()
        val today = LocalDate.now().toString()
        io { provider.addPqReps(5, "gym", "g1", today) }
        // No pending logs right after addPqReps means the entry did not stay queued.
        assertEquals(0, io { LocalDataProvider.getInstance(app).pendingPqLogs.size() })
        assertEquals(5, io { provider.getTodayPqReps() }.pqReps)
    }

    @Test
    fun pendingCatchUpsLeaveOutPowerUpsAndSaboteurs() {
        val local = LocalDataProvider.getInstance(app)
        val today = LocalDate.now().toString()
        // The three catch-ups differ only in their target, so only the target decides which of
        // them come back.
        io { listOf("explore", "power-ups", "saboteurs").forEach { local.setCatchUp(today, it, 1L, true) } }
        assertEquals(listOf("explore"), io { local.getPendingCatchUps()!!.map { it.target } })
    }

    @Test
    fun emailStatusNeedsNoSession() {
        // A null token shows there is no session before the call.
        assertNull(UserPrefs(app).token)
        assertEquals("active", io { provider.checkEmail("ada@example.com") }.getStatus())
    }

    /**
     * The user id of each item in a paged response; the !! fails the test when the page has no
     * items.
     */
    private fun userIds(page: com.google.gson.JsonObject?): List<String?> =
        page.getItems()!!.map { it.asJsonObject.getUserId() }

    @Test
    fun moduleLibraryAndNewPostsComeInPages() {
        signIn()
        assertTrue(io { provider.getSessionById(null) }.getItems()!!.size() > 0)
        assertNotNull(io { provider.getRecord(null) }.getItems())
    }

    @Test
    fun seenNotificationsClearTheUnseenFlag() {
        AppHost.signIn("maya@example.com")
        // maya likes p3 before ada signs in, so ada starts with an unseen notification; the order
        // of the two sign-ins matters.
        io { provider.likePost("p3", true) }
        signIn()
        assertTrue(AudioItemHelpers.hasUnseen(io { provider.getCurrentUser() }))
        io { provider.getSummary() }
        assertFalse(AudioItemHelpers.hasUnseen(io { provider.getCurrentUser() }))
    }

    @Test
    fun acceptingAFollowRequestMakesAFollower() {
        AppHost.signIn("leo@example.com")
        // For leo, u7 is first in the getLikes page; after removeFollower it is gone from there
        // and listed by getFollowers.
        assertTrue("u7" in userIds(io { provider.getLikes(null) }))
        io { provider.removeFollower("u7") }
        assertFalse("u7" in userIds(io { provider.getLikes(null) }))
        assertTrue("u7" in userIds(io { provider.getFollowers(null) }))
    }

    @Test
    fun assessmentIsFetchedAgainAndKept() {
        signIn()
        val assessment = io { provider.activeSession }
        assertNotNull(assessment)
        assertEquals(assessment, UserPrefs(app).saboteursAssessment)
    }

    @Test
    fun termsPageAndAcceptance() {
        signIn()
        assertNotNull(io { provider.profile }.getContent().toHtml())
        io { provider.createEmptyRecord() }
        assertTrue(io { provider.getAppInfo() }!!.get("terms_accepted").asBoolean)
    }

    @Test
    fun avatarIsUploadedAndBecomesTheProfileAvatar() {
        signIn()
        // The !! fails if no upload slot is returned; the slot gives both the upload URL and the
        // avatar id used below.
        val upload = io { provider.requestAvatarUpload("image/png") }!!
        val file = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        io { provider.uploadAvatar(AudioItemHelpers.getUploadUrl(upload)!!, file, "image/png") }
        io { provider.updateAvatar(AudioItemHelpers.getAvatarId(upload)) }
        val profile = io { provider.refreshProfile() }
        // The refreshed avatar URL must end with the slot's avatar id.
        assertTrue(profile.getAvatarUrl()!!.endsWith(AudioItemHelpers.getAvatarId(upload)!!))
    }

    @Test
    fun profileSettersAreSentWithTheNextSync() {
        signIn()
        // setBio runs outside io; the profile refreshed from the server must already carry the new
        // bio.
        provider.setBio("Runs at dawn")
        assertEquals("Runs at dawn", io { provider.refreshProfile() }.getProfile().getBio())
    }
}
