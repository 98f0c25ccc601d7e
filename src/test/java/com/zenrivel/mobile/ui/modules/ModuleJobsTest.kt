/*
 * Drives the module screens end to end against the stub backend: the modules tab opens the second
 * row's dashboard, its first saved session lists the Learn, Practice and Worksheet steps, and each
 * step opens one screen per kind of component. The helpers chain in order, dashboard then session
 * then step then component, each clicking a row and taking the started activity through
 * AppHost.next. Completions can also be posted straight through the data provider with complete,
 * so a test reaches a later step without playing the earlier ones. Results are checked against
 * ada's record, fetched from the server over HTTP.
 */
package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.uix.audio.ModuleAudioXActivity
import com.zenrivel.xmobile.R
import java.io.OutputStream
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

/** Module sessions, their steps and each kind of component, from the modules tab. */
@RunWith(RobolectricTestRunner::class)
class ModuleJobsTest : AppTest() {

    @Before
    fun setUp() {
        // Every test starts signed in as ada, the account whose server record user() reads.
        AppHost.signIn("ada@example.com")
    }

    /** Lets [ms] of the main looper's clock pass, as the players' tickers need. */
    private fun play(ms: Long) {
        // idleFor runs the main-looper tasks due within ms of simulated time; the 20 ms sleep adds
        // real time, which idleFor does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(20)
    }

    private fun clickRow(screen: Activity, listId: Int, position: Int) {
        val list = screen.findViewById<RecyclerView>(listId)
        // A RecyclerView makes view holders only once laid out; the tall 4000-pixel frame gives
        // rows further down holders too, otherwise findViewHolderForAdapterPosition returns null
        // and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** FileProvider keeps its roots per authority for the process; each test has its own data dir. */
    private fun freshFileProvider() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /**
     * Each call fetches ada's record afresh from the test endpoint, so reads after a submit see
     * the server's current state.
     */
    private fun user(): JsonObject =
        JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject

    private fun progress(title: String): JsonObject? =
        user().getAsJsonArray("progresses").map { it.asJsonObject }.firstOrNull { it.get("title").asString == title }

    /**
     * The saved entry of componentId in the first progress whose components contain it; null means
     * no progress recorded it, which the tests read as not completed.
     */
    private fun saved(componentId: String): JsonObject? =
        user().getAsJsonArray("progresses").map { it.asJsonObject.getAsJsonObject("components") }
            .firstOrNull { it.has(componentId) }?.getAsJsonObject(componentId)

    /** The PQ basics dashboard, from the modules tab. */
    private fun dashboard(): Activity {
        val main = AppHost.launch()
        // Opening the modules tab loads the list; it must hold more than one row because row 1,
        // the second, is clicked next.
        main.findViewById<View>(R.id.x_bottom_bar_modules)!!.performClick()
        AppHost.settleUntil(30000) { (main.findViewById<RecyclerView>(R.id.modules_list)?.adapter?.itemCount ?: 0) > 1 }
        clickRow(main, R.id.modules_list, 1)
        return AppHost.next(main)
    }

    /** The dashboard's first saved session, as the server counts it. */
    private fun savedSession(): JsonObject = AppHost.io { AppHost.dataProvider().getModuleSteps("m2")!![0].asJsonObject }

    /** Completes the components [ids] of the saved session's step [stepId] as their screens would, with the answers [values] (JSON). */
    private fun complete(stepId: String, ids: List<String>, values: Map<String, String> = emptyMap()) {
        // The progress id is read from the server on each call, so the posts below go to the
        // session the dashboard lists first.
        val progressId = savedSession().get("id").asString
        val provider = AppHost.dataProvider()
        AppHost.io {
            // Ids that the step does not contain are ignored, and components of the step outside
            // ids get no post.
            provider.getStep("m2", stepId, progressId)!!.getAsJsonArray("components").map { it.asJsonObject }
                .filter { it.get("id").asString in ids }.forEach {
                    provider.updateModuleProgress("m2", progressId, it, JsonObject().apply {
                        // Each post carries timestamp 1; a value is added only for components
                        // named in values and is parsed as JSON, so text holding a bracketed list
                        // is sent as a JSON array, not a string.
                        addProperty("timestamp", 1L)
                        values[it.get("id").asString]?.let { value -> add("value", JsonParser.parseString(value)) }
                    })
                }
        }
    }

    /** Completes every component of the first step of the saved session, as its screens would. */
    private fun completeLearnStep() = complete("m2s1", listOf("m2s1c1", "m2s1c2", "m2s1c3"))

    /** The reflection and multiselect answers of the Practice step, as their screens send them. */
    private fun answerPractice(answer: String = "Jaw clenched during standup") = complete("m2s2", listOf("m2s2c1", "m2s2c2"),
        mapOf("m2s2c1" to """[{"key":"q1","answer":"$answer"}]""", "m2s2c2" to """["gm1b"]"""))

    /** The dashboard's first saved session; with [learnDone] its first step is done before, with [answered] the Practice answers ([answer] for the reflection). */
    private fun session(learnDone: Boolean = false, answered: Boolean = false, answer: String? = null): Activity {
        val dashboard = dashboard()
        // Completions are posted after the dashboard opens but before the session is clicked, so
        // the session screen loads with them already on the server.
        if (learnDone) completeLearnStep()
        // answered without an answer uses answerPractice's default reflection text.
        if (answered) if (answer == null) answerPractice() else answerPractice(answer)
        (dashboard.findViewById<View>(R.id.saves_sessions_container) as android.view.ViewGroup).getChildAt(0).performClick()
        return AppHost.next(dashboard)
    }

    /** The step [index] of the dashboard's first saved session; with [learnDone] its first step is done before. */
    private fun step(index: Int, learnDone: Boolean = false): Activity {
        val module = session(learnDone)
        clickRow(module, R.id.stepsList, index)
        return AppHost.next(module)
    }

    /**
     * The component index of the Learn step, or of Practice with learnDone; Practice stays Locked
     * until Learn is done, so component(0, learnDone = true) opens the Practice reflection.
     */
    private fun component(index: Int, learnDone: Boolean = false): Activity {
        val step = step(if (learnDone) 1 else 0, learnDone)
        clickRow(step, R.id.componentList, index)
        return AppHost.next(step)
    }

    @Test
    fun dashboardStartsANamedSession() {
        val newSession = AppHost.next(dashboard().also { it.findViewById<View>(R.id.new_session).performClick() })
        val submit = newSession.findViewById<View>(R.id.submit)
        // Whitespace alone counts as empty, so submit stays disabled.
        newSession.findViewById<EditText>(R.id.input).setText("   ")
        assertFalse(submit.isEnabled)
        newSession.findViewById<EditText>(R.id.input).setText("Monday run")
        submit.performClick()
        val module = AppHost.next(newSession)
        assertTrue(module is ModuleActivity)
        assertTrue(AppHost.describe(module).toString(), AppHost.describe(module).contains("2: Monday run"))
        // The new progress is found on the server by its title and must belong to module m2.
        assertEquals("m2", progress("Monday run")!!.get("module_id").asString)
    }

    @Test
    fun stepListsItsComponentsTheNextStepIsLockedAndACompletedStepShowsItsSummary() {
        val module = session()
        // With nothing completed, the step after Learn shows as Locked.
        assertTrue(AppHost.describe(module).containsAll(listOf("Learn", "Practice", "Locked")))
        clickRow(module, R.id.stepsList, 0)
        val step = AppHost.next(module)
        assertTrue(step is ModuleStepActivity)
        assertTrue(AppHost.describe(step).toString(), AppHost.describe(step).containsAll(listOf("What is PQ", "Listen: PQ reps", "Watch: the brain")))
        // Learn's three components are completed through the provider, not their screens; the open
        // step screen then starts the summary.
        completeLearnStep()
        val summary = AppHost.next(step)
        assertTrue(summary is ModuleStepSummaryActivity)
        assertTrue(AppHost.describe(summary).toString(), AppHost.describe(summary).containsAll(listOf("Learn is completed", "+5")))
    }

    @Test
    fun textComponentIsReadAndDone() {
        val text = component(0)
        assertTrue(AppHost.describe(text).containsAll(listOf("Saboteurs", "Voices that hold you back.")))
        // A text component needs no input: submitting finishes its screen and saves it on the
        // server.
        text.findViewById<View>(R.id.submit).performClick()
        assertTrue(text.isFinishing)
        assertTrue(saved("m2s1c1") != null)
    }

    @Test
    fun audioSubmitIsEnabledWhenPlaybackEndsAndRecordsCompletion() {
        AppHost.bindablePlayer()
        val audio = component(1)
        assertTrue(audio is ModuleAudioXActivity)
        val submit = audio.findViewById<View>(R.id.submit)
        assertFalse(submit.isEnabled)
        audio.findViewById<View>(R.id.uiPlayerPlay).performClick()
        // At most 60 rounds of 100 ms, 6 seconds of looper time, stopping once submit is enabled;
        // the checks below fail if playback has not ended by then.
        for (i in 0 until 60) if (!submit.isEnabled) play(100)
        assertTrue(AppHost.describe(audio).contains("5/5"))
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(2000)
        assertTrue(saved("m2s1c2") != null)
        // the first completion earns the component's reps and power
        val logs = user().getAsJsonArray("pq_logs").map { it.asJsonObject }.filter { it.get("type").asString == "module_component" }
        // Exactly one module_component log, from m2s1c2 with 5 points.
        assertEquals(listOf("m2s1c2" to 5), logs.map { it.get("from").asString to it.get("points").asInt })
        assertEquals(2f, user().getAsJsonObject("power_points").get("explore").asFloat)
    }

    @Test
    fun audioOpensWithoutAProgressId() {
        AppHost.bindablePlayer()
        val step = step(0)
        clickRow(step, R.id.componentList, 1)
        // The intent the step screen started is started by hand without extra_progress_id, so the
        // audio screen has to load its content without that id.
        val audio = AppHost.start(shadowOf(step).nextStartedActivity!!.apply { removeExtra("extra_progress_id") })
        AppHost.settle(1500)
        assertTrue(AppHost.describe(audio).toString(), AppHost.describe(audio).contains("Listen: PQ reps"))
    }

    @Test
    fun videoIsCompletedAtNinetyPercentWatched() {
        val video = component(2)
        assertTrue(video is ModuleVideoComponentActivity)
        AppHost.settle(3000)
        // The player is read after the settle; the !! fails if the view holds none.
        val player = video.findViewById<PlayerView>(R.id.player_view).player!!
        // Nothing is saved before the seek, so the save checked below comes from it.
        assertTrue(saved("m2s1c3") == null)
        // The product is taken before the division, so a 60000 ms clip seeks to 57000 ms.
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
        // The pager adds its pages as children only once laid out; getChildAt(0) below would be
        // null otherwise.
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
        // Moves the pager to position without animation, lays it out and taps yes or no on the
        // page shown there.
        fun answer(position: Int, yes: Boolean) {
            pager.setCurrentItem(position, false)
            pager.measure(0, 0)
            pager.layout(0, 0, 1080, 1920)
            AppHost.settle(300)
            // ViewPager's child order does not follow page positions, so the shown page is the
            // child whose left edge equals the pager's scroll offset.
            val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
            page.findViewById<View>(if (yes) R.id.positive_fab else R.id.negative_fab).performClick()
            AppHost.settle(300)
        }
        // Submit stays hidden until all three items have an answer.
        assertEquals(View.GONE, submit.visibility)
        answer(0, false)
        answer(1, false)
        assertEquals(View.GONE, submit.visibility)
        answer(2, false)
        assertEquals(View.VISIBLE, submit.visibility)
        // With all three answered No, submit is shown but disabled.
        assertFalse(submit.isEnabled)
        answer(1, true)
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.settle(2000)
        assertEquals("[\"gm1b\"]", saved("m2s2c2")!!.get("value").toString())
    }

    @Test
    fun videoSubtitlesSheetChoosesATrackOrOff() {
        val video = component(2)
        val playerView = video.findViewById<PlayerView>(R.id.player_view)
        val button = video.findViewById<View>(R.id.subtitles_btn)
        // the controls shown until the playlist's tracks are read
        for (i in 0 until 100) if (button.visibility != View.VISIBLE) { playerView.showController(); play(100) }
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        play(1000)
        val sheet = BottomSheetBehavior.from(video.findViewById<View>(R.id.subtitles_view))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        val list = video.findViewById<ListView>(R.id.subtitles_list)
        // Two languages followed by Off; positions 1 and 2 are clicked below.
        assertEquals(listOf("English", "Deutsch", "Off"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        val selector = (playerView.player as SimpleExoPlayer).trackSelector as DefaultTrackSelector
        // Picking Deutsch at position 1 sets de as the preferred text language, leaves renderer 2
        // enabled and hides the sheet.
        list.performItemClick(null, 1, 1)
        play(1000)
        assertEquals(listOf("de"), selector.parameters.preferredTextLanguages)
        assertFalse(selector.parameters.getRendererDisabled(2))
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        // Picking Off at position 2 disables renderer 2.
        list.performItemClick(null, 2, 2)
        assertTrue(selector.parameters.getRendererDisabled(2))
    }

    /** Robolectric has no native PDF writer: this one writes a PDF header and the page count for PdfDocument. */
    @Implements(PdfDocument::class)
    class ShadowPdfWriter {
        /**
         * Counts the pages finished in this shadow's document; the count goes into the written
         * output.
         */
        private var pages = 0
        /**
         * A fixed non-zero handle; the other methods ignore the document argument.
         */
        @Implementation protected fun nativeCreateDocument(): Long = 1
        @Implementation protected fun nativeFinishPage(document: Long) { pages++ }
        /**
         * Writes three lines whatever chunk holds; after three finished pages they are %PDF-1.4,
         * %3 and %%EOF, which the export tests read back.
         */
        @Implementation protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4\n%$pages\n%%EOF\n".toByteArray())
        @Implementation protected fun nativeClose(document: Long) {}
        companion object {
            /** Each page's canvas gets its own handle, as the canvases of a document's pages are told apart by it. */
            private var canvases = 0L
            /**
             * The increment comes before the return, so the first page's canvas gets handle 1 and
             * later pages 2, 3 and so on.
             */
            @JvmStatic @Implementation protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = ++canvases
        }
    }

    @Test
    @Config(shadows = [ShadowPdfWriter::class])
    fun worksheetOpensFromTheStepsListWithTheAnswersAndIsSharedAsAPdf() {
        // Clears FileProvider's cached roots so the share URI is built for this test's data
        // directory.
        freshFileProvider()
        val module = session(learnDone = true, answered = true)
        // the worksheet row shows the session's progress: 5 of the 6 components that are completed
        assertTrue(AppHost.describe(module).toString(), AppHost.describe(module).containsAll(listOf("Worksheet", "83%")))
        // Row 2 is the worksheet.
        clickRow(module, R.id.stepsList, 2)
        val worksheet = AppHost.next(module)
        assertTrue(worksheet is ModuleWorksheetActivity)
        val shown = AppHost.describe(worksheet)
        // Both the step's texts and the answers posted by answerPractice must appear.
        assertTrue(shown.toString(), shown.containsAll(listOf("Practice", "Reflect", "What did you notice?", "Jaw clenched during standup", "At work", "I please")))
        worksheet.findViewById<View>(R.id.submit).performClick()
        AppHost.settle(2000)
        // Submit starts a chooser; the exported file's URI is the data of the intent it wraps.
        val chooser = shadowOf(worksheet).nextStartedActivity!!
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        // Only the part before the file name is compared, since the name is not fixed here.
        assertEquals("content://com.zenrivel.xmobile.fileprovider/files/", uri.toString().substringBeforeLast('/') + "/")
        val pdf = java.io.File(worksheet.filesDir, uri.lastPathSegment!!)
        assertEquals("%PDF", String(pdf.readBytes().copyOf(4)))
    }

    @Test
    @Config(shadows = [ShadowPdfWriter::class])
    fun worksheetAnswerLongerThanAPageIsExported() {
        freshFileProvider()
        // The \\n in this string is a backslash and an n; answerPractice pastes the text into a
        // JSON literal, where it is read as a newline, so the answer has 100 lines.
        val module = session(learnDone = true, answered = true, answer = "Jaw clenched during standup\\n".repeat(100))
        clickRow(module, R.id.stepsList, 2)
        val worksheet = AppHost.next(module)
        worksheet.findViewById<View>(R.id.submit).performClick()
        AppHost.settle(2000)
        val uri = shadowOf(worksheet).nextStartedActivity!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        // the answer's hundred lines take a page of their own, cut at its end, and what follows it the next one
        assertEquals("%PDF-1.4\n%3\n%%EOF\n", String(java.io.File(worksheet.filesDir, uri.lastPathSegment!!).readBytes()))
    }

    @Test
    fun downloadComponentIsSharedAndSavedWhereTheUserChooses() {
        freshFileProvider()
        val module = session(learnDone = true)
        clickRow(module, R.id.stepsList, 1)
        val step = AppHost.next(module)
        // Taps the download component, answers its dialog with button, then for up to 50 rounds
        // calls AppHost.online and settles 100 ms until an activity has been started.
        fun choose(button: Int) {
            clickRow(step, R.id.componentList, 2)
            AppHost.settle(1500)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            for (i in 0 until 50) if (shadowOf(step).peekNextStartedActivity() == null) { AppHost.online(); AppHost.settle(100) }
        }
        // The positive button shares: the wrapped intent's stream is a FileProvider URI to a copy
        // in cacheDir.
        choose(android.content.DialogInterface.BUTTON_POSITIVE)
        val share = shadowOf(step).nextStartedActivity!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zenrivel.xmobile.fileprovider", uri.authority)
        // The file served by the stub server is the content expected in both the shared copy and
        // the saved document.
        val served = URL(AppHost.base + "/media/files/worksheet.txt").readText()
        assertEquals(served, java.io.File(step.cacheDir, uri.lastPathSegment!!).readText())
        // The negative button asks the user where to save instead.
        choose(android.content.DialogInterface.BUTTON_NEGATIVE)
        val create = shadowOf(step).nextStartedActivity!!
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val document = android.net.Uri.parse("content://documents/worksheet.txt")
        val saved = java.io.ByteArrayOutputStream()
        // The shadow resolver gives the app this stream for the chosen URI, so what the app writes
        // is captured.
        shadowOf(step.contentResolver).registerOutputStream(document, saved)
        // Returns the picked document's URI as the result of the create-document request, as the
        // system picker would.
        shadowOf(step).receiveResult(create, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(served, saved.toString())
        // the download posts no completion: the other components complete the step and the session
        answerPractice()
        complete("m2s2", listOf("m2s2c4"))
        val summary = AppHost.next(step)
        assertTrue(AppHost.describe(summary).toString(), AppHost.describe(summary).contains("Practice is completed"))
        // Read from the server's copy of the session, not from the screen.
        assertEquals(100, savedSession().get("progress_percent").asInt)
        // back on the session's screen, the finished session's worksheet row is done and opens the worksheet to export
        shadowOf(module).receiveResult(step.intent, Activity.RESULT_OK, null)
        AppHost.settle(1500)
        clickRow(module, R.id.stepsList, 2)
        assertTrue(module.findViewById<RecyclerView>(R.id.stepsList).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.done).isShown)
        val worksheet = AppHost.next(module)
        assertTrue(AppHost.describe(worksheet).toString(), AppHost.describe(worksheet).containsAll(listOf("Jaw clenched during standup", worksheet.getString(R.string.save_pdf))))
    }
}
