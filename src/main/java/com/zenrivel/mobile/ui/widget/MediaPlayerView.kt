/*
 * A ConstraintLayout-based player control that ties its child views to a PIMediaServiceClient.
 * attach stores the client and lifecycle owner and registers onConnected as a listener on the
 * client. If the client is already connected, attach also runs onConnected at once. onConnected
 * wires the buttons and seek bars, starts observing playback, and prepares the player. Each
 * playback update goes through updateState, which switches the play, pause and loading views, and
 * refreshes bars and time labels unless the user is dragging. The seeking flag is shared state
 * between SeekListener and updateState.
 */
package com.zenrivel.mobile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.zenrivel.xmobile.R
import com.zenrivel.mobile.media.PIMediaServiceClient
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.media.PlaybackState

class MediaPlayerView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    private companion object

    /**
     * Read by onConnected to set the speed button's visibility; setAudioSpeedChangeable also
     * applies it right away.
     */
    private var audioSpeedChangeable = false

    /**
     * Each lookup runs on first access, so the layout's children must exist by then; a missing id
     * yields null, which is why every use goes through ?.
     */
    private val mediaPlayView by lazy { findViewById<View>(R.id.uiPlayerPlay) }
    private val mediaPauseView by lazy { findViewById<View>(R.id.uiPlayerPause) }
    private val mediaLoadingView by lazy { findViewById<View>(R.id.uiPlayerLoading) }
    private val mediaProgressView by lazy { findViewById<ProgressBar>(R.id.uiPlayerMediaProgress) }
    /**
     * Only one of the two bars is visible at a time, per setMediaSeekable; each gets seekListener
     * only if it is actually a SeekBar.
     */
    private val seekableMediaProgressView by lazy { findViewById<ProgressBar>(R.id.uiPlayerSeekableProgress) }
    private val currentTimeView by lazy { findViewById<TextView>(R.id.uiPlayerCurrentTime) }
    private val durationTimeView by lazy { findViewById<TextView>(R.id.uiPlayerRemainedTime) }
    private val forwardView by lazy { findViewById<View>(R.id.uiPlayerForward) }
    private val rewindView by lazy { findViewById<View>(R.id.uiPlayerRewind) }
    private val audioSpeedButton by lazy { findViewById<AppCompatTextView>(R.id.uiPlayerAudioSpeed) }

    private val seekListener = SeekListener()
    /**
     * True from touch start to touch stop on a bar; it blocks seekTo during a drag and stops
     * updateState from moving the bars under the user's finger.
     */
    private var seeking: Boolean = false

    private var player: PIMediaServiceClient? = null
    private var lifecycleOwner: LifecycleOwner? = null

    @SuppressLint("SetTextI18n")
    private fun onConnected() {
        // Bars stay disabled until a playback state other than INIT or ENDED enables them.
        mediaProgressView?.isEnabled = false
        seekableMediaProgressView?.isEnabled = false
        currentTimeView?.text = String.format("%02d:%02d", 0, 0)

        // Observation starts only when a lifecycle owner was given, and null playback values are
        // dropped.
        lifecycleOwner?.let { owner ->
            player?.observePlayback(owner) { playback -> playback?.let { updateState(it) } }
        }
        player?.prepare()

        mediaPlayView?.setOnClickListener { player?.play() }
        mediaPauseView?.setOnClickListener { player?.pause() }

        (mediaProgressView as? SeekBar)?.setOnSeekBarChangeListener(seekListener)
        (seekableMediaProgressView as? SeekBar)?.setOnSeekBarChangeListener(seekListener)

        forwardView?.setOnClickListener {
            player?.skipForward()
        }

        rewindView?.setOnClickListener {
            player?.rewind()
        }

        // With no player the level defaults to 0, so the label shows "1x".
        updateSpeedLabel(player?.getSpeed() ?: 0)

        // Cycles through the speed levels 0 -> 25 -> 50 -> 100 -> 0
        audioSpeedButton?.setOnClickListener(View.OnClickListener {
            val currentSpeedLevel = player?.getSpeed() ?: 0
            // Branches are ordered thresholds, so in-between levels jump ahead: 30 matches "<= 50"
            // and goes to 100, skipping 50; anything above 100 resets to 0.
            when {
                currentSpeedLevel == 0 -> {
                    setSpeed(25)
                }
                currentSpeedLevel <= 25 -> {
                    setSpeed(50)
                }
                currentSpeedLevel <= 50 -> {
                    setSpeed(100)
                }
                currentSpeedLevel <= 100 -> {
                    setSpeed(0)
                }
                else -> {
                    setSpeed(0)
                }
            }
        })

        audioSpeedButton?.visibility = if (audioSpeedChangeable) View.VISIBLE else View.GONE
    }

    // uiPlayerAudioSpeed click - speed
    private fun setSpeed(speedLevel: Int) {
        // The label follows the requested level, not a value read back from the player.
        player?.setSpeed(speedLevel)
        updateSpeedLabel(speedLevel)
    }

    private fun updateSpeedLabel(speedLevel: Int) {
        audioSpeedButton?.let { speedButton ->
            val speed = when {
                speedLevel == 0 -> "1x"
                speedLevel <= 25 -> "1.25x"
                speedLevel <= 50 -> "1.5x"
                speedLevel <= 100 -> "2x"
                else -> "1x"
            }
            speedButton.text = speed
        }
    }

    private fun updateState(playback: PlaybackData) {
        val uiState = playback.uiState
        // States not listed leave visibility and enabled flags unchanged, but still reach the
        // progress update below.
        when (uiState) {
            PlaybackState.INIT,
            PlaybackState.ENDED -> {
                mediaLoadingView?.visibility = View.GONE
                mediaPauseView?.visibility = View.GONE
                mediaPlayView?.visibility = View.VISIBLE
                mediaProgressView?.isEnabled = false
                seekableMediaProgressView?.isEnabled = false
            }
            PlaybackState.PLAYING,
            PlaybackState.PLAYING_BUFFERING -> {
                mediaLoadingView?.visibility = View.GONE
                mediaPauseView?.visibility = View.VISIBLE
                mediaPlayView?.visibility = View.GONE
                mediaProgressView?.isEnabled = true
                seekableMediaProgressView?.isEnabled = true
            }
            PlaybackState.LOADING -> {
                mediaLoadingView?.visibility = View.VISIBLE
                mediaPauseView?.visibility = View.GONE
                mediaPlayView?.visibility = View.GONE
                mediaProgressView?.isEnabled = true
                seekableMediaProgressView?.isEnabled = true
            }
            PlaybackState.PAUSE,
            PlaybackState.PAUSE_BUFFERING -> {
                mediaLoadingView?.visibility = View.GONE
                mediaPauseView?.visibility = View.GONE
                mediaPlayView?.visibility = View.VISIBLE
                mediaProgressView?.isEnabled = true
                seekableMediaProgressView?.isEnabled = true
            }
            else -> {}
        }
        // Player values are divided by 1000, mirroring seekTo's multiplication by 1000, so bars
        // count whole seconds; 125400 becomes 125 and shows "02:05".
        val progress = (playback.progress / 1000L).toInt()
        val duration = (playback.duration / 1000L).toInt()
        // Bars and labels are left alone while buffering or while the user drags a bar
        if (uiState != PlaybackState.LOADING
            && uiState != PlaybackState.PLAYING_BUFFERING
            && uiState != PlaybackState.PAUSE_BUFFERING
            && !seeking
        ) {
            // max is set before progress so the new progress isn't clamped to an older, smaller
            // max.
            mediaProgressView?.let { seekBar ->
                seekBar.max = duration
                seekBar.progress = progress
            }
            seekableMediaProgressView?.let { seekBar ->
                seekBar.max = duration
                seekBar.progress = progress
            }

            // Minutes are not wrapped into hours: 3725 seconds shows "62:05".
            currentTimeView?.text = String.format("%02d:%02d", progress / 60, progress % 60)
            durationTimeView?.text = String.format("%02d:%02d", duration / 60, duration % 60)
        }
    }

    fun attach(lifecycleOwner: LifecycleOwner, player: PIMediaServiceClient) {
        // Only the first attach takes effect; attaching another player requires detach first.
        if (this.player == null) {
            this.lifecycleOwner = lifecycleOwner
            this.player = player
            if (player.isConnected()) {
                onConnected()
            }
            player.addListener(this::onConnected)
        }
    }

    fun detach() {
        // Click listeners stay installed after detach, but they call through player, which is now
        // null, so they do nothing.
        player?.removeListener(this::onConnected)
        this.lifecycleOwner = null
        this.player = null
    }

    /**
     * Java callers see this setter as changeAudioSpeedChangeable.
     */
    @JvmName("changeAudioSpeedChangeable")
    fun setAudioSpeedChangeable(audioSpeedChangeable: Boolean) {
        this.audioSpeedChangeable = audioSpeedChangeable
        audioSpeedButton?.visibility = if (audioSpeedChangeable) View.VISIBLE else View.GONE
    }

    /**
     * Sets only the label; the next updateState outside buffering or dragging overwrites it.
     */
    fun setDuration(second: Int) {
        durationTimeView?.text = String.format("%02d:%02d", second / 60, second % 60)
    }

    fun setMediaSeekable(seekable: Boolean) {
        // seekable true shows the seekable bar and hides the plain one; false does the reverse.
        mediaProgressView?.visibility = if (seekable) View.GONE else View.VISIBLE
        seekableMediaProgressView?.visibility = if (seekable) View.VISIBLE else View.GONE
    }

    fun setProgress(second: Int) {
        currentTimeView?.text = String.format("%02d:%02d", second / 60, second % 60)
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener {
        /**
         * Runs when seekListener is created during view construction.
         */
        init {
            seeking = false
        }

        override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
            // Labels are computed from mediaProgressView's values and skipped while its max is 0,
            // i.e. before a duration is known.
            val progress = mediaProgressView?.progress ?: 0
            val duration = mediaProgressView?.max ?: 0
            if (duration > 0) {
                currentTimeView?.text = String.format("%02d:%02d", progress / 60, progress % 60)
                durationTimeView?.text = String.format("%02d:%02d", duration / 60, duration % 60)
            }

            // Changes made during a drag don't seek; the seek happens once, from
            // onStopTrackingTouch. A value of 90 seeks to 90000.
            if (fromUser && !seeking) {
                player?.seekTo(value * 1000L)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // seeking is cleared first so the fromUser && !seeking check passes and the release
            // position is sent to the player.
            seeking = false
            onProgressChanged(seekBar = seekBar, value = seekBar.progress, fromUser = true)
        }
    }
}
