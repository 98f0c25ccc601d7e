package com.zenrivel.mobile.fcm

import android.content.ComponentName
import android.content.pm.PackageManager
import app.dataprovider.AudioItemHelpers.getDisplayState
import app.dataprovider.AudioItemHelpers.isHidden
import app.dataprovider.AudioItemHelpers.fromJson as parseAudioItem
import app.userprefs.UserPrefs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenrivel.mobile.ui.modules.ModuleContainerActivity
import com.zenrivel.mobile.util.AppLog
import com.zenrivel.mobile.workers.enqueueOneShotSyncUserProfileWork

class PIFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TAG: String = PIFirebaseMessagingService::class.java.simpleName
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages without a "pi_payload" entry, or whose payload fails to parse, are ignored.
        message.data["pi_payload"]?.let {
            parseAudioItem(it)?.let { item ->
                AppLog.verbose(
                    TAG,
                    "onMessage Received $item"
                )
                // Display state 3 enables or disables the module container component.
                if (getDisplayState(item) == 3) {
                    // Toggles the module container activity; DONT_KILL_APP keeps the running
                    // process alive while the component state changes.
                    packageManager?.setComponentEnabledSetting(
                        ComponentName(packageName, ModuleContainerActivity::class.java.name),
                        if (isHidden(item)) {
                            // A hidden item enables the component, a visible one disables it; this
                            // mapping is inverted from the names, so change it only together with
                            // the payload meaning.
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        } else {
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        },
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        }
    }

    /**
     * A new token is stored first so the queued profile sync sends the current value.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        UserPrefs(this).firebaseToken = token
        enqueueOneShotSyncUserProfileWork(this)
    }
}
