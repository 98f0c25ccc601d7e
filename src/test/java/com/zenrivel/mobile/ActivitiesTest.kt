package com.zenrivel.mobile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import app.extras.challengeId
import app.extras.componentObject
import app.extras.dayId
import app.extras.dayString
import app.extras.gymItemId
import app.extras.groupId
import app.extras.imageUrls
import app.extras.module
import app.extras.postId
import app.extras.powerName
import app.extras.progressId
import app.extras.progressObject
import app.extras.saboteurName
import app.extras.stepObject
import app.extras.toolId
import app.extras.userId
import app.extras.youtubeId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every activity the manifest declares opens, signed in, with its layout and resources (no NotFoundException/InflateException). */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest : AppTest() {

    /**
     * Throws on text that is not a JSON object, so a mistyped extra fails here rather than inside
     * the activity.
     */
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** The extras without which an activity stops before its screen is built; the others open from a plain intent. */
    private val needs: Map<String, Intent.() -> Unit> = mapOf(
        "ModuleActivity" to { module = json("""{"id":"m2"}"""); progressObject = json("""{"id":"pr1"}""") },
        "ModuleDashboardActivity" to { module = json("""{"module":{"module_id":"m2"}}""") },
        "ModuleStepActivity" to { putExtra("extra_module_item", """{"id":"m2"}"""); putExtra("extra_step_item", """{"id":"m2s1"}"""); putExtra("extra_progress_id", "pr1") },
        "ModuleAudioXActivity" to { module = json("""{"id":"m2"}"""); stepObject = json("""{"id":"m2s1"}"""); componentObject = json("""{"id":"m2s1c2"}"""); progressId = "pr1" },
        "SocialNetworkGroupActivity" to { groupId = "gr1" },
        "SocialNetworkUserActivity" to { userId = "u7" },
        "SinglePostActivity" to { postId = "p1" },
        "ImageViewActivity" to { imageUrls = arrayListOf(AppHost.base + "/uploads/none") },
        "YoutubeVideoActivity" to { youtubeId = "none" },
        "FODAudioXActivity" to { dayId = "d4"; dayString = LocalDate.now().toString() },
        "ChallengeAudioXActivity" to { challengeId = "c4a"; dayString = LocalDate.now().toString() },
        "GymAudioXActivity" to { gymItemId = "g1" },
        "ToolAudioXActivity" to { powerName = "explore"; toolId = "t4" },
        "ReflectionXActivity" to { dayId = "d4"; dayString = LocalDate.now().toString() },
        "EditReflectionXActivity" to { dayId = "d4"; dayString = LocalDate.now().toString() },
        "SaboteurProfileActivity" to { saboteurName = "pleaser" },
        "PQCongratulationsActivity" to { putExtra("extra_result", "{}"); putExtra("extra_text", "Done"); putExtra("extra_bonus_text", "Bonus") },
    )

    @Suppress("UNCHECKED_CAST")
    @Test
    fun everyManifestActivityOpens() {
        // Signed in first, so every activity opens with a stored session.
        AppHost.signIn("ada@example.com")
        val app = RuntimeEnvironment.getApplication()
        // Activities that bind the player service get this in-process binder instead of a bind
        // that never connects.
        AppHost.bindablePlayer()
        // MATCH_DISABLED_COMPONENTS also lists activities the manifest declares disabled; without
        // it they would go untested.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS).activities!!
        // Each failure is collected rather than thrown, so one run reports every activity that
        // fails.
        val failed = activities.mapNotNull { info ->
            val type = Class.forName(info.name) as Class<Activity>
            try {
                // Extras are looked up by simple class name; an activity with no entry gets a
                // plain intent.
                Robolectric.buildActivity(type, Intent(app, type).apply { needs[type.simpleName]?.invoke(this) }).setup()
                // Lets work posted during setup run here, so an exception it throws is charged to
                // this activity.
                AppHost.settle(200)
                null
            } catch (e: Exception) {
                // One line per activity, the exception and each cause joined by " <- ", e.g. "a.B:
                // X: msg <- Y: msg".
                info.name + ": " + generateSequence<Throwable>(e) { it.cause }.joinToString(" <- ")
            }
        }
        // Comparing with an empty list prints every failure in the assertion message.
        assertEquals(emptyList<String>(), failed)
    }
}
