package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.media.PIMediaService
import com.zenrivel.mobile.uix.audio.ModuleAudioXActivity
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.After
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

/** Jobs 22-28: module sessions, their steps and each kind of component, from the modules tab. */
@RunWith(RobolectricTestRunner::class)
class ModuleJobsTest {

    @Before
    fun backend() {
        AppHost.startBackend()
        AppHost.signIn("ada@example.com")
    }

    @After
    fun stop() = AppHost.stop()

    /** Lets [ms] of the main looper's clock pass, as the players' tickers need. */
    private fun play(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(20)
    }

    private fun clickRow(screen: Activity, listId: Int, position: Int) {
        val list = screen.findViewById<RecyclerView>(listId)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun user(): JsonObject =
        JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject

    private fun progress(title: String): JsonObject? =
        user().getAsJsonArray("progresses").map { it.asJsonObject }.firstOrNull { it.get("title").asString == title }

    private fun saved(componentId: String): JsonObject? =
        user().getAsJsonArray("progresses").map { it.asJsonObject.getAsJsonObject("components") }
            .firstOrNull { it.has(componentId) }?.getAsJsonObject(componentId)

    /** The PQ basics dashboard, from the modules tab. */
    private fun dashboard(): Activity {
        val main = AppHost.launch()
        main.findViewById<View>(R.id.x_bottom_bar_modules)!!.performClick()
        AppHost.settle(1500)
        clickRow(main, R.id.modules_list, 1)
        return AppHost.next(main)
    }

    /** The step [index] of the dashboard's first saved session; with [learnDone] its first step is done before. */
    private fun step(index: Int, learnDone: Boolean = false): Activity {
        val dashboard = dashboard()
        if (learnDone) AppHost.io {
            val provider = AppHost.dataProvider()
            val progressId = provider.getModuleSteps("m2")!![0].asJsonObject.get("id").asString
            provider.getStep("m2", "m2s1", progressId)!!.getAsJsonArray("components").forEach {
                provider.updateModuleProgress("m2", progressId, it.asJsonObject, JsonObject().apply { addProperty("timestamp", 1L) })
            }
        }
        (dashboard.findViewById<View>(R.id.saves_sessions_container) as android.view.ViewGroup).getChildAt(0).performClick()
        val module = AppHost.next(dashboard)
        clickRow(module, R.id.stepsList, index)
        return AppHost.next(module)
    }

    private fun component(index: Int, learnDone: Boolean = false): Activity {
        val step = step(if (learnDone) 1 else 0, learnDone)
        clickRow(step, R.id.componentList, index)
        return AppHost.next(step)
    }

    @Test
    fun dashboardStartsANamedSession() {
        val newSession = AppHost.next(dashboard().also { it.findViewById<View>(R.id.new_session).performClick() })
        val submit = newSession.findViewById<View>(R.id.submit)
        newSession.findViewById<EditText>(R.id.input).setText("   ")
        assertFalse(submit.isEnabled)
        newSession.findViewById<EditText>(R.id.input).setText("Monday run")
        submit.performClick()
        val module = AppHost.next(newSession)
        assertTrue(module is ModuleActivity)
        assertTrue(AppHost.describe(module).toString(), AppHost.describe(module).contains("2: Monday run"))
        assertEquals("m2", progress("Monday run")!!.get("module_id").asString)
    }

    @Test
    fun stepListsItsComponentsAndTheNextStepIsLocked() {
        val dashboard = dashboard()
        (dashboard.findViewById<View>(R.id.saves_sessions_container) as android.view.ViewGroup).getChildAt(0).performClick()
        val module = AppHost.next(dashboard)
        assertTrue(AppHost.describe(module).containsAll(listOf("Learn", "Practice", "Locked")))
        clickRow(module, R.id.stepsList, 0)
        val step = AppHost.next(module)
        assertTrue(step is ModuleStepActivity)
        assertTrue(AppHost.describe(step).toString(), AppHost.describe(step).containsAll(listOf("What is PQ", "Listen: PQ reps", "Watch: the brain")))
    }

    @Test
    fun textComponentIsReadAndDone() {
        val text = component(0)
        assertTrue(AppHost.describe(text).containsAll(listOf("Saboteurs", "Voices that hold you back.")))
        text.findViewById<View>(R.id.submit).performClick()
        assertTrue(text.isFinishing)
        assertTrue(saved("m2s1c1") != null)
    }

    @Test
    fun audioSubmitIsEnabledWhenPlaybackEndsAndRecordsCompletion() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PIMediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PIMediaService::class.java), service.onBind(Intent()))
        val audio = component(1)
        assertTrue(audio is ModuleAudioXActivity)
        val submit = audio.findViewById<View>(R.id.submit)
        assertFalse(submit.isEnabled)
        audio.findViewById<View>(R.id.uiPlayerPlay).performClick()
        for (i in 0 until 60) if (!submit.isEnabled) play(100)
        assertTrue(AppHost.describe(audio).contains("5/5"))
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(2000)
        assertTrue(saved("m2s1c2") != null)
    }

    @Test
    fun videoIsCompletedAtNinetyPercentWatched() {
        val video = component(2)
        assertTrue(video is ModuleVideoComponentActivity)
        AppHost.settle(3000)
        val player = video.findViewById<PlayerView>(R.id.player_view).player!!
        assertTrue(saved("m2s1c3") == null)
        player.seekTo(player.duration * 95 / 100)
        play(1100)
        AppHost.settle(1500)
        assertTrue(saved("m2s1c3") != null)
    }

    @Test
    fun reflectionCannotSubmitABlankAnswer() {
        val reflection = component(0, learnDone = true)
        assertTrue(reflection is ModuleReflectionComponentActivity)
        val pager = reflection.findViewById<ViewPager>(R.id.pager)
        pager.measure(0, 0)
        pager.layout(0, 0, 1080, 1920)
        AppHost.settle(500)
        val submit = reflection.findViewById<View>(R.id.submit)
        val answer = pager.getChildAt(0).findViewById<EditText>(R.id.answer)
        answer.setText("  ")
        assertFalse(submit.isEnabled)
        answer.setText("I rushed")
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(2000)
        assertTrue(saved("m2s2c1").toString().contains("I rushed"))
    }

    @Test
    fun multiselectSubmitShowsOnceAllAnsweredAndIsDisabledForAllNo() {
        val select = component(1, learnDone = true)
        assertTrue(select is GroupedMultiselectModuleComponentActivity)
        val pager = select.findViewById<ViewPager>(R.id.viewPager)
        val submit = select.findViewById<View>(R.id.submit)
        fun answer(position: Int, yes: Boolean) {
            pager.setCurrentItem(position, false)
            pager.measure(0, 0)
            pager.layout(0, 0, 1080, 1920)
            AppHost.settle(300)
            val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
            page.findViewById<View>(if (yes) R.id.positive_fab else R.id.negative_fab).performClick()
            AppHost.settle(300)
        }
        assertEquals(View.GONE, submit.visibility)
        answer(0, false)
        answer(1, false)
        assertEquals(View.GONE, submit.visibility)
        answer(2, false)
        assertEquals(View.VISIBLE, submit.visibility)
        assertFalse(submit.isEnabled)
        answer(1, true)
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(2000)
        assertEquals("[\"gm1b\"]", saved("m2s2c2")!!.get("value").toString())
    }
}
