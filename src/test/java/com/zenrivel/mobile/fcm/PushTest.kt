package com.zenrivel.mobile.fcm

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import com.zenrivel.mobile.ui.modules.ModuleContainerActivity
import com.zenrivel.xmobile.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages reach the app through Firebase's receiver and service; the push token reaches the server. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    /**
     * A getter, so each use reads the Application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.signIn("ada@example.com")
    }

    /** Delivers [message] as Google Play services does: a broadcast to Firebase's receiver, which starts the messaging service. */
    private fun deliver(message: RemoteMessage) {
        // setPackage keeps the broadcast within the app's own receivers.
        app.sendBroadcast(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
        AppHost.settle(300)
        // The receiver only records the service start; the service is built from the intent it
        // recorded.
        val service = Robolectric.buildService(PIFirebaseMessagingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // the service handles the message on its own thread and stops itself when done
        AppHost.settleUntil(5000) { shadowOf(service).isStoppedBySelf }
    }

    /**
     * A fresh id for each message, so two deliveries in one test are never taken for the same
     * message.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m" + System.nanoTime()).setData(mapOf(*data)).build()

    @Test
    fun newTokenIsSentWithTheProfileSync() {
        // The token arrives as Firebase hands it over, without going through the receiver.
        Robolectric.setupService(PIFirebaseMessagingService::class.java).onNewToken("push-token-1")
        AppHost.settle(300)
        // The token goes out only once a validated network is reported.
        AppHost.online()
        AppHost.settle(2000)
        val user = JsonParser.parseString(URL(AppHost.base + "/_test/users/ada@example.com").readText()).asJsonObject
        assertTrue(user.getAsJsonArray("fcm_tokens").toString(), user.getAsJsonArray("fcm_tokens").contains(JsonPrimitive("push-token-1")))
    }

    @Test
    fun displayStateThreeTogglesTheModuleContainer() {
        val container = ComponentName(app, ModuleContainerActivity::class.java)
        deliver(message("pi_payload" to """{"display_state":3,"hidden":true}"""))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(container))
        // The second message reverses the first, so the assertions check both states.
        deliver(message("pi_payload" to """{"display_state":3,"hidden":false}"""))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(container))
    }

    @Test
    fun notificationActionOpensItsTab() {
        // Launched first, so the app has been in the foreground before it is made to look
        // backgrounded.
        AppHost.launch()
        // the app went to the background, so Firebase shows the notification itself
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(emptyList())
        // gcm.n.e marks a notification message, which Firebase shows itself while the app is in
        // the background.
        deliver(message("gcm.n.e" to "1", "gcm.n.title" to "Time for your reps", "gcm.n.click_action" to "com.zenrivel.mobile.OPEN_GYM"))
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The click_action is resolved through the manifest's intent filters to the activity it
        // opens.
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo
        val main = AppHost.follow(Intent(tap).setClassName(target.packageName, target.name))
        assertTrue(main.findViewById<View>(R.id.x_bottom_bar_gym).isSelected)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.gym_container).visibility)
    }
}
