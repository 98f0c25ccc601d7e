package app.dataprovider

import app.data.provider.dueAt
import app.data.provider.getChallenges
import app.data.provider.scheduledAt
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import java.net.URL
import java.text.SimpleDateFormat
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of the daily focus items: reward expiry and the challenges' unlock times. */
@RunWith(RobolectricTestRunner::class)
class DayRulesTest : AppTest() {

    private val today = LocalDate.now().toString()

    @Before
    fun setUp() {
        AppHost.signInSubscribed("ada@example.com")
    }

    private fun ada(): JsonObject =
        JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject

    @Test
    fun focusDoneAfterItsExpiryIsSyncedWithoutPowerPoints() {
        val yesterday = LocalDate.now().minusDays(1).toString()
        // A focus completed after its day has passed is still stored but earns no power log.
        AppHost.io { AppHost.dataProvider().getDay(yesterday); AppHost.dataProvider().completeFocus("d3", yesterday) }
        assertNotNull(ada().getAsJsonObject("days").getAsJsonObject(yesterday).getAsJsonObject("focus").get("completed_at"))
        assertEquals(0, ada().getAsJsonArray("power_logs").size())

        // Same account today: the first power log appears, so the zero above came from the expiry.
        AppHost.io { AppHost.dataProvider().getDay(today); AppHost.dataProvider().completeFocus("d4", today) }
        assertEquals(1, ada().getAsJsonArray("power_logs").size())
    }

    @Test
    fun challengesUnlockBackToBackFromTheUsersChallengeTime() {
        val challenges = AppHost.io { AppHost.dataProvider().getDay(today) }.getChallenges()!!.map { it.asJsonObject }
        // ada's challenge start time (09:00) and the app settings' challenge ttl (180 min)
        val first = SimpleDateFormat("yyyy-MM-dd").parse(today)!!.time + 9 * 3600000L
        val ttl = 180 * 60000L
        // Midnight is taken in the default time zone. The two challenges run back to back, 09:00
        // to 12:00 and 12:00 to 15:00.
        assertEquals(listOf(first, first + ttl), challenges.map { it.scheduledAt })
        assertEquals(listOf(first + ttl, first + 2 * ttl), challenges.map { it.dueAt })
    }
}
