/*
 * Lets parts of the app announce and observe data changes through in-process broadcasts. The
 * static broadcastDataChange posts an intent carrying a data-type string and an optional bundle.
 * Each instance registers its receiver on construction and hands every matching intent straight to
 * listener. It keeps receiving until unregister is called.
 */
package app.dataprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class JsonConverter(context : Context, private val listener : (Intent) -> Unit) {

    companion object {
        /**
         * Sends asynchronously, so listeners run later on the main thread, not inside this call; a
         * null data bundle is still put under its extra key.
         */
        fun broadcastDataChange(context : Context, dataType: String, data: Bundle? = null) {
            val bm = LocalBroadcastManager.getInstance(context.applicationContext)
            val intent = Intent(ACTION_CODE)
            intent.putExtra(DATA_TYPE_EXTRA, dataType)
            intent.putExtra(DATA_BUNDLE_EXTRA, data)
            bm.sendBroadcast(intent)
        }


        private const val DATA_TYPE_EXTRA = "data_type_extra"
        private const val DATA_BUNDLE_EXTRA = "data_bundle_extra"

        private const val ACTION_CODE = "pi_data_change_action"
    }

    /**
     * Must be the same manager used for sending, since local broadcasts reach only receivers
     * registered on this instance.
     */
    private val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)

    private val receiver: LocalReceiver = LocalReceiver()
    init {
        broadcastManager.registerReceiver(receiver, IntentFilter(ACTION_CODE))
    }

    /**
     * Registration lasts from construction until this call, so each instance should reach it
     * exactly once when its owner goes away.
     */
    fun unregister() {
        broadcastManager.unregisterReceiver(receiver)
    }

    private inner class LocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener(intent)
        }
    }

}
