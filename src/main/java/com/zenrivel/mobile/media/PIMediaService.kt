package com.zenrivel.mobile.media

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.media.app.NotificationCompat.MediaStyle
import com.zenrivel.mobile.util.AppLog
import com.zenrivel.xmobile.R

class PIMediaService : Service(), PlaybackListener {
    private lateinit var mediaManager: PlaybackController

    companion object {
        fun start(context: Context) {
            val imIntent = Intent(context, PIMediaService::class.java).apply {
                action = "start"
            }
            try {
                // Failures to start, such as background start restrictions, are swallowed and
                // playback control is not started.
                context.startService(imIntent)
            } catch (e: Exception) {

            }
        }

        fun stop(context: Context) {
            val imIntent = Intent(context, PIMediaService::class.java)
            try {
                context.stopService(imIntent)
            } catch (e: Exception) {
            }
        }
    }

    private fun buildForwardIntent(descriptor: MediaDescriptor): PendingIntent {
        return Intent(this, PIMediaService::class.java).run {
            action = "pi_media_action_forward"
            putExtra("pi_media_descriptor", descriptor)
            // All actions share request code 1 but differ by action string, so each gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes the descriptor extra.
            PendingIntent.getService(this@PIMediaService, 1, this, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun buildPauseIntent(descriptor: MediaDescriptor): PendingIntent {
        return Intent(this, PIMediaService::class.java).run {
            action = "pi_media_action_pause"
            putExtra("pi_media_descriptor", descriptor)
            PendingIntent.getService(this@PIMediaService, 1, this, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun buildPlayIntent(descriptor: MediaDescriptor): PendingIntent {
        return Intent(this, PIMediaService::class.java).run {
            action = "pi_media_action_play"
            putExtra("pi_media_descriptor", descriptor)
            PendingIntent.getService(this@PIMediaService, 1, this, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun buildRewindIntent(descriptor: MediaDescriptor): PendingIntent {
        return Intent(this, PIMediaService::class.java).run {
            action = "pi_media_action_rewind"
            putExtra("pi_media_descriptor", descriptor)
            PendingIntent.getService(this@PIMediaService, 1, this, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun buildStopIntent(descriptor: MediaDescriptor): PendingIntent {
        return Intent(this, PIMediaService::class.java).run {
            action = "pi_media_action_stop"
            putExtra("pi_media_descriptor", descriptor)
            PendingIntent.getService(this@PIMediaService, 1, this, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun buildNotification(descriptor: MediaDescriptor, isPlaying: Boolean): Notification {
        return NotificationCompat.Builder(this, "default")
            .apply {
                setSmallIcon(R.drawable.ic_notification_icon)
                setContentTitle(descriptor.header)
                setColor(ContextCompat.getColor(this@PIMediaService, R.color.base_line_primary))
                setContentText(descriptor.title)
                setCategory(NotificationCompat.CATEGORY_SERVICE)
                // The content intent opens the descriptor's own intent when the notification is
                // tapped.
                setContentIntent(
                    PendingIntent.getActivity(
                        this@PIMediaService,
                        1,
                        descriptor.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                val style = MediaStyle().also {
                    // Indices 0, 1, 2 are the three actions added below: rewind, play or pause,
                    // forward.
                    it.setShowActionsInCompactView(0, 1, 2)
                }
                setStyle(style)
                addAction(
                    NotificationCompat.Action(
                        R.drawable.ic_rewind,
                        getString(R.string.media_rewind),
                        buildRewindIntent(descriptor)
                    )
                )
                // Only one of pause and play is added, keeping exactly three actions so the
                // compact-view indices stay valid.
                if (isPlaying) {
                    addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_pause,
                            getString(R.string.media_pause),
                            buildPauseIntent(descriptor)
                        )
                    )
                } else {
                    addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_play,
                            getString(R.string.media_play),
                            buildPlayIntent(descriptor)
                        )
                    )
                }
                addAction(
                    NotificationCompat.Action(
                        R.drawable.ic_forward,
                        getString(R.string.media_forward),
                        buildForwardIntent(descriptor)
                    )
                )

                // A paused notification can be dismissed, which stops playback.
                if (!isPlaying) {
                    setOngoing(false)
                    setDeleteIntent(buildStopIntent(descriptor))
                }
            }.build()
    }

    /**
     * Playing promotes the service to foreground with id 345; paused reposts the same id and
     * leaves foreground while keeping the notification visible and dismissable.
     */
    override fun onPlaybackUpdated(data: PlaybackData?, isPlaying: Boolean) {
        AppLog.verbose("PIMediaService", "showPlaybackNotification $data")
        if (data != null) {
            if (isPlaying) {
                startForeground(345, buildNotification(data.descriptor, isPlaying))
            } else {
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.notify(345, buildNotification(data.descriptor, isPlaying))
                // Passing false keeps the notification shown after leaving foreground.
                stopForeground(false)
            }
        }
    }

    override fun onPlaybackStopped(data: PlaybackData?) {
        AppLog.verbose("PIMediaService", "hidePlaybackNotification $data")
        // Removes the notification as well as the foreground state.
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return PIMediaServiceBinder()
    }

    override fun onCreate() {
        AppLog.verbose("PIMediaService", "onCreate")
        super.onCreate()
        // The controller is created here, so binder and start-command calls depend on onCreate
        // having run.
        mediaManager = PlaybackController(this, this)
    }

    override fun onDestroy() {
        AppLog.verbose("PIMediaService", "onDestroy")
        super.onDestroy()
        mediaManager.destroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // Intents without a descriptor, including the plain "start" action, are accepted but
            // trigger no playback change.
            val descriptor = intent.getParcelableExtra<MediaDescriptor>("pi_media_descriptor")
            if (descriptor != null) {
                when (it.action) {
                    "pi_media_action_pause" -> {
                        mediaManager.pause(descriptor)
                    }
                    "pi_media_action_forward" -> {
                        mediaManager.seekForward(descriptor)
                    }
                    "pi_media_action_play" -> {
                        mediaManager.play(descriptor)
                    }
                    "pi_media_action_stop" -> {
                        mediaManager.release(descriptor)
                    }
                    "pi_media_action_rewind" -> {
                        mediaManager.seekBackward(descriptor)
                    }
                }
            }
        }
        // The system may recreate the service with a null intent, which the null check above
        // tolerates.
        return START_STICKY
    }

    /**
     * Swiping the app away releases the player and ends the service rather than continuing
     * playback.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        AppLog.verbose("PIMediaService", "onTaskRemoved")
        super.onTaskRemoved(rootIntent)
        mediaManager.destroy()
        stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        AppLog.verbose("PIMediaService", "onUnbind ${intent}")
        // Returning true asks for onRebind when clients bind again.
        return true
    }

    inner class PIMediaServiceBinder : Binder() {
        fun observe(descriptor: MediaDescriptor, lifecycleOwner: LifecycleOwner, observer: Observer<PlaybackData>) {
            mediaManager.observe(descriptor, lifecycleOwner, observer)
        }

        fun pause(descriptor: MediaDescriptor) = mediaManager.pause(descriptor)
        fun play(descriptor: MediaDescriptor) = mediaManager.play(descriptor)
        fun setCurrent(descriptor: MediaDescriptor) {
            mediaManager.prepare(descriptor)
        }

        fun setSpeed(playbackSpeed: Int) = mediaManager.setSpeed(playbackSpeed)
        /**
         * Returns the controller's speed value, not a playback position.
         */
        fun getSpeed(): Int = mediaManager.speed
        fun skipForward(descriptor: MediaDescriptor) = mediaManager.seekForward(descriptor)
        fun rewind(descriptor: MediaDescriptor) = mediaManager.seekBackward(descriptor)
        fun seekTo(descriptor: MediaDescriptor, position: Long) = mediaManager.seekTo(descriptor, position)
        fun stop(descriptor: MediaDescriptor) = mediaManager.release(descriptor)
    }
}
