package app.dataprovider

import android.app.Application
import app.api.ApiException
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
import com.zenrivel.stubs.BackendServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PIDataProviderTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var base: String
    private lateinit var provider: PIDataProvider

    @Before
    fun setUp() {
        base = AppHost.startBackend()
        provider = AppHost.dataProvider()
    }

    @After
    fun tearDown() = AppHost.stop()

    /** Runs a call off the test's main thread, where Room refuses queries. */
    private fun <T> io(block: () -> T): T =
        Executors.newSingleThreadExecutor().run { try { submit(Callable(block)).get() } finally { shutdown() } }

    /** POSTs to one of the server's /_test endpoints. */
    private fun testCall(path: String, body: String? = null): Int =
        (URL(base + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            responseCode
        }

    private fun signIn() {
        io { provider.login("ada@example.com", "Passw0rd!") }
    }

    @Test
    fun dayIsSavedInRoomAndReadBackOffline() {
        testCall("/_test/users/ada@example.com/subscription")
        signIn()
        val today = LocalDate.now().toString()
        val fetched = io { provider.getDay(today) }
        BackendServer.stop()
        val stored = io { provider.getDay(today) }
        val challengeIds = stored.getChallenges()?.map { it.asJsonObject.id }
        assertEquals(today, stored.getDate())
        assertEquals(fetched.id, stored.id)
        assertTrue(challengeIds!!.isNotEmpty())
        assertEquals(fetched.getChallenges()?.map { it.asJsonObject.id }, challengeIds)
    }

    @Test
    fun pendingPqLogIsMarkedSyncedAfterUpload() {
        signIn()
        val today = LocalDate.now().toString()
        io { provider.addPqReps(5, "gym", "g1", today) }
        assertEquals(0, io { LocalDataProvider.getInstance(app).pendingPqLogs.size() })
        assertEquals(5, io { provider.getTodayPqReps() }.pqReps)
    }

    @Test
    fun emailStatusNeedsNoSession() {
        assertNull(UserPrefs(app).token)
        assertEquals("active", io { provider.checkEmail("ada@example.com") }.getStatus())
    }

    @Test
    fun signedInCallsCarryTokenAndAppVersion() {
        signIn()
        assertNotNull(io { provider.getCoach() })
        // the server checks x-app-version only when the header is there
        testCall("/_test/min_app_version", """{"version":"9.0"}""")
        val e = runCatching { io { provider.getCoach() } }.exceptionOrNull()?.cause as ApiException
        assertEquals("BR025", e.code)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallSucceeds() {
        signIn()
        val before = UserPrefs(app).token
        testCall("/_test/users/ada@example.com/expire_token")
        assertNotNull(io { provider.getCoach() })
        assertNotEquals(before, UserPrefs(app).token)
    }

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
        signIn()
        assertNotNull(io { provider.getCurrentUser() })
        io { provider.getSummary() }
        assertFalse(AudioItemHelpers.hasUnseen(io { provider.getCurrentUser() }))
    }

    @Test
    fun acceptingAFollowRequestMakesAFollower() {
        io { provider.login("leo@example.com", "Passw0rd!") }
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
        val upload = io { provider.requestAvatarUpload("image/png") }!!
        val file = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        io { provider.uploadAvatar(AudioItemHelpers.getUploadUrl(upload)!!, file, "image/png") }
        io { provider.updateAvatar(AudioItemHelpers.getAvatarId(upload)) }
        val profile = io { provider.refreshProfile() }
        assertTrue(profile.getAvatarUrl()!!.endsWith(AudioItemHelpers.getAvatarId(upload)!!))
    }

    @Test
    fun profileSettersAreSentWithTheNextSync() {
        signIn()
        provider.setBio("Runs at dawn")
        assertEquals("Runs at dawn", UserPrefs(app).profile.getProfile().getBio())
        assertEquals("Runs at dawn", io { provider.refreshProfile() }.getProfile().getBio())
    }
}
