package com.zenrivel.mobile.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.zenrivel.mobile.util.AppLog
import java.util.LinkedList

/**
 * The class for managing the player through the <code>PIMediaService</code> service
 *
 * It binds with the service, allows to perform player commands on the service from the client and
 * to observe playback data.
 *
 */
class PIMediaServiceClient(private val context: Context, private val descriptor: MediaDescriptor) {

    /**
     * One connection per client; its state decides whether commands run now, wait, or are dropped.
     */
    private val connection = BoundConnection()

    /**
     * Called, in the order added, each time the service connects. There is no way to remove one.
     */
    private val listeners = ArrayList<() -> Unit>()

    enum class ConnectionState {
        INIT, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    companion object {
        /**
         * Class tag for the logs
         */
        val tag: String = PIMediaServiceClient::class.java.simpleName
    }

    /**
     * Runs the listener now when CONNECTED and queues it while CONNECTING. In INIT, DISCONNECTING
     * or DISCONNECTED it is dropped without notice, so call connect() first.
     */
    private fun whenConnected(listener: () -> Unit) {
        when (connection.state) {
            // if we are connected execute the command straight away
            ConnectionState.CONNECTED -> listener()
            // if we are connecting postpone the commands until connection complete in pendingActions
            ConnectionState.CONNECTING -> connection.addPendingAction {
                // The state is checked again when the queue drains, so a queued command is dropped
                // if the state has moved on by then.
                whenConnected(listener)
            }
            // do nothing for other states
            else -> {}
        }
    }

    private val binder: PIMediaService.PIMediaServiceBinder?
        get() = connection.binder

    //------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Keeps track of the service connection state
     */
    private inner class BoundConnection : ServiceConnection {

        // bound connection binder, set on connect and clear on disconnect
        var binder: PIMediaService.PIMediaServiceBinder? = null
        // connection state
        var state = ConnectionState.INIT

        // commands sent while connection state was CONNECTING
        private val pendingActions = LinkedList<() -> Unit>()

        // store command for later execution when connection state becomes CONNECTED
        fun addPendingAction(action: () -> Unit) {
            pendingActions.add(action)
        }

        /**
         * Callback on service connection, set reference to the binder, execute commands posted while
         * connection state was CONNECTING and notify the listeners
         */
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // This throws ClassCastException if the binder is not a PIMediaServiceBinder, for
            // example when the service runs in another process.
            this.binder = binder as PIMediaService.PIMediaServiceBinder
            // This must be set before draining the queue, or each re-check in whenConnected would
            // queue the action again instead of running it.
            state = ConnectionState.CONNECTED
            // Queued commands run in the order they were sent, before the listeners are told.
            pendingActions.forEach { it() }
            pendingActions.clear()
            notifyListeners()
        }

        /**
         * Called on service disconnect
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            // release the binding if the binder is still held
            if (this.binder != null) {
                this.binder = null
                // Unbinds only while a binder is held, which stops a second unbind of the same
                // connection.
                context.unbindService(this)
            }
            state = ConnectionState.DISCONNECTED
            this.binder = null

            // Tells the outer client after the state and binder are already cleared.
            this@PIMediaServiceClient.onDisconnected()
            AppLog.debug(tag, "on service disconnected")
        }
    }

    /**
     * Calls all listeners of the service binding event
     */
    private fun notifyListeners() {
        listeners.forEach { it() }
    }

    /**
     * Adds listener for the service binding event.
     */
    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Connects to the remote media service
     *
     * @return true if connection request is pending, return false if triggered when being bound or disconnecting
     */
    fun connect(): Boolean =
        if (connection.state == ConnectionState.INIT || connection.state == ConnectionState.DISCONNECTED) {
            // This is set before binding so commands sent before onServiceConnected are queued,
            // and so a second connect() call returns false.
            connection.state = ConnectionState.CONNECTING
            // Starting the service as well as binding lets it keep running after this client
            // unbinds.
            PIMediaService.start(context)

            // Returns bindService's result; on false the state stays CONNECTING and commands keep
            // queuing.
            context.bindService(
                Intent(context, PIMediaService::class.java).apply { action = "start" },
                connection,
                Context.BIND_IMPORTANT
            )
        } else {
            // if connection state is anything other than init or disconnected, don't initiate binding
            false
        }

    /**
     * Unbinds the service once connected, ending in DISCONNECTED state.
     */
    fun disconnect() =
        whenConnected {
            // This is set before unbinding so later commands fall into the dropped branch of
            // whenConnected.
            connection.state = ConnectionState.DISCONNECTING
            context.unbindService(connection)
            connection.binder = null
            connection.state = ConnectionState.DISCONNECTED
        }

    /**
     * Skips forward in the current media
     */
    fun skipForward() = whenConnected { binder?.skipForward(descriptor) }

    /**
     * Current playback speed
     */
    fun getSpeed(): Int {
        // Returns 0 while no binder is held.
        return binder?.getSpeed() ?: 0
    }

    /**
     * Loads the media of the descriptor into the player
     */
    fun prepare() = whenConnected { binder?.setCurrent(descriptor) }

    /**
     * Indicates if service is connected
     */
    fun isConnected() = connection.state == ConnectionState.CONNECTED

    /**
     * Subscribe to playback information
     */
    fun observePlayback(lifecycleOwner : LifecycleOwner, observer: Observer<PlaybackData>) = whenConnected {
        binder?.observe(descriptor, lifecycleOwner, observer)
    }

    /**
     * Handle the disconnect. Has no effect for now.
     */
    fun onDisconnected() {}

    /**
     * Pauses the playback
     */
    fun pause() = whenConnected {
        binder?.pause(descriptor)
    }

    /**
     * Rewinds in the current media
     */
    fun rewind() = whenConnected {
        binder?.rewind(descriptor)
    }

    /**
     * Seeks to the position in the current media
     */
    fun seekTo(position: Long) = whenConnected {
        binder?.seekTo(descriptor, position)
    }

    /**
     * Sets the playback speed
     */
    fun setSpeed(speed: Int) {
        // Unlike the other commands, this is not queued: it is dropped unless a binder is already
        // held.
        binder?.setSpeed(speed)
    }

    /**
     * Starts or resumes playback
     */
    fun play() = whenConnected { binder?.play(descriptor) }

    /**
     * Releases the player
     */
    fun release() = whenConnected { binder?.stop(descriptor) }
}
