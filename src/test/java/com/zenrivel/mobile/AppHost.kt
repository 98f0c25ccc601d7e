package com.zenrivel.mobile

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.api.ApiHost
import app.dataprovider.PIDataProvider
import com.google.firebase.FirebaseApp
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.zenrivel.mobile.media.PIMediaService
import com.zenrivel.stubs.BackendServer
import com.zenrivel.xmobile.R
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Before
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app as its host does: the backend replacement on 127.0.0.1 with the app's API setting
 * pointed at it, PIApplication (created by Robolectric from the manifest), then the manifest's
 * MAIN/LAUNCHER activity and every activity it starts in turn.
 */
object AppHost {

    /**
     * Set by startBackend; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var base: String

    fun startBackend(): String {
        base = BackendServer.start()
        // Must be set before the app makes its first call, or that call goes to the configured
        // host.
        ApiHost.url = base
        // WorkManager and Firebase as the manifest's providers start them on a device (Robolectric installs no provider)
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        // WorkManager keeps its constraint trackers in a static bound to the first test's Application:
        // dropping them lets this test's network state count for its work
        ReflectionHelpers.setStaticField(Trackers::class.java, "sInstance", null)
        // A new WorkManager for each test, bound to this test's Application and run on its own
        // task executor.
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), config, WorkManagerTaskExecutor(config.taskExecutor)))
        return base
    }

    fun stop() {
        // Koin is stopped first: PIApplication starts it again for the next test, and starting it
        // while it runs throws.
        stopKoin()
        BackendServer.stop()
    }

    /** Runs a call off the main thread, where Room and the network are refused. */
    fun <T> io(block: () -> T): T =
        Executors.newSingleThreadExecutor().run { try { submit(Callable(block)).get() } finally { shutdown() } }

    /** POSTs to one of the replacement's /_test endpoints. */
    fun testCall(path: String, body: String? = null): Int =
        (URL(base + path).openConnection() as HttpURLConnection).run {
            // Without a body, the POST carries no content and doOutput stays off.
            requestMethod = "POST"
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            // Reading the code sends the request; callers get the status and most ignore it.
            responseCode
        }

    /**
     * Resolves from the global Koin context, so it works only after PIApplication has started
     * Koin.
     */
    fun dataProvider(): PIDataProvider = KoinContextHandler.get().get()

    /** Signs in through the app's own data provider, as the sign-in screen does. */
    fun signIn(email: String, password: String = "Passw0rd!") {
        // login touches the network and Room, so it runs through io.
        io { dataProvider().login(email, password) }
    }

    /** Gives the user a current subscription on the replacement (only a test may), then signs in. */
    fun signInSubscribed(email: String) {
        // The status is not checked; a failed call shows up later as an unsubscribed user.
        testCall("/_test/users/$email/subscription", """{"days":30}""")
        signIn(email)
    }

    /** Lets the main looper run what background work posts to it, for about [ms]. */
    fun settle(ms: Long = 300) {
        // With the default 300 ms, about fifteen rounds of idle and a 20 ms sleep, which lets
        // background threads post their results.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // One more idle catches what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds or [timeoutMs] has passed. */
    fun settleUntil(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // [done] is checked between 100 ms settles, so the wait can run up to about 100 ms past
        // the moment it holds; if it holds at once, nothing runs.
        while (!done() && System.currentTimeMillis() < end) settle(100)
    }

    /** Starts [intent]'s activity and follows the activities it starts until one stays for [quietMs]. */
    fun follow(intent: Intent, quietMs: Long = 3000, timeoutMs: Long = 30000): Activity {
        var activity = start(intent)
        val deadline = System.currentTimeMillis() + timeoutMs
        // Reset at each new activity: with the defaults the walk ends 3 s after the last start and
        // always by 30 s.
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            settle(100)
            // Starts made from the application context are recorded on the application, not the
            // activity.
            val next = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                activity = start(next)
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > quietMs) {
                break
            }
        }
        // On timeout this is the last activity reached, even if it was still starting others.
        return activity
    }

    /** Opens the activity that [from] started, letting both settle. */
    fun next(from: Activity): Activity {
        settle(1000)
        // Throws if [from] started nothing within the first settle.
        val started = start(shadowOf(from).nextStartedActivity!!)
        settle(1500)
        return started
    }

    /** The launcher intent the host sends, resolved from the manifest. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Throws if the manifest declares no launcher activity.
        return follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // Only explicit intents work; an intent without a component throws here.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The visible texts and controls of the activity's view tree, one a line. */
    fun describe(activity: Activity): List<String> {
        val lines = mutableListOf(activity.javaClass.name)
        fun walk(view: View) {
            // A hidden view is skipped along with its whole subtree.
            if (!view.isShown) return
            val name = view.javaClass.simpleName
            when {
                view is EditText -> lines += "$name: ${view.text.ifEmpty { view.hint ?: "" }}"
                view is CompoundButton -> lines += "$name: ${view.text} (${if (view.isChecked) "on" else "off"})"
                // Plain text is printed alone, so tests can match a label such as "Learn" exactly.
                view is TextView && view.text.isNotBlank() -> lines += (if (view.isClickable) "$name: " else "") + view.text
                // Views without an id are skipped, as getResourceEntryName throws for NO_ID.
                view.isClickable && view.id != View.NO_ID -> lines += "$name: ${view.resources.getResourceEntryName(view.id)}"
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines
    }

    /** The player service as the device binds it in-process. */
    fun bindablePlayer(): PIMediaService {
        val app = RuntimeEnvironment.getApplication()
        // Created but never started; every bind to PIMediaService receives this instance's binder.
        return Robolectric.buildService(PIMediaService::class.java).create().get().also {
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PIMediaService::class.java), it.onBind(null))
        }
    }

    /** The shown views of [screen] with [id], in tree order. */
    fun views(screen: Activity, id: Int): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            // Only shown views count, so [index] in click refers to the visible ones.
            if (v.id == id && v.isShown) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        return found
    }

    fun click(screen: Activity, id: Int, index: Int = 0) {
        // An [index] past the shown views throws.
        views(screen, id)[index].performClick()
        settle(1500)
    }

    /** The answer field of the journal's (ReflectionXActivity's) current question. */
    fun journalAnswer(screen: Activity): EditText {
        val pager = screen.findViewById<ViewPager2>(R.id.pager)
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child; the holder is
        // null until the current page is laid out.
        val list = pager.getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.findViewById(R.id.answer)
    }

    /** Taps [id] on [screen], which starts the image picker, and picks [picture], a content uri serving [bytes]. */
    fun pickImage(screen: Activity, id: Int, picture: Uri, bytes: ByteArray) {
        // Registered before the click, so the image the screen reads comes from [bytes]; the
        // stream can be read only once.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(picture, ByteArrayInputStream(bytes))
        click(screen, id)
        // Throws if the click started no activity for a result.
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        settle(3000)
    }

    /** The device is on a validated network, as WorkManager's CONNECTED constraint asks. */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}

/** A test of the running app: the backend replacement serves each test, and the app and server stop after it. */
abstract class AppTest {
    @Before
    fun backend() {
        // A fresh backend replacement for every test; stop runs in @After even when the test
        // fails.
        AppHost.startBackend()
    }

    @After
    fun stop() = AppHost.stop()
}
