/*
 * Plays a module's video full screen with ExoPlayer, adds a bottom-sheet subtitle picker, and
 * reports progress once most of the video has played. Playback starts when the view model delivers
 * a result or a lifecycle start or resume hook fires. In each case startPlayer builds the player,
 * seeks to the remembered window and position, and prepares an HLS source. The matching stop or
 * pause hook calls releasePlayer, which stores the position, window and play-when-ready flag in
 * fields. For downloaded items it also saves the position under the video URL. The player and
 * trackSelector fields are shared by every subtitle method, which returns or does nothing while
 * they are null.
 */
package com.zenrivel.mobile.ui.modules

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zenrivel.mobile.media.MediaPrefs
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.xmobile.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.Player
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers

private const val KEY_PLAYBACK_POSITION = "playback_position"
private const val KEY_WINDOW_INDEX = "current_window_index"
private const val KEY_AUTO_PLAY = "auto_play"

// Immersive sticky fullscreen: hides the status and navigation bars
private const val moduleTheaterFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

class ModuleVideoComponentActivity : ModuleComponentActivity() {

    private var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var autoPlay: Boolean = false
    private var currentWindowIndex = 0
    private var playbackPosition = 0L
    private var previewEnded = false
    private var hasSubtitles = false

    private val playerView: PlayerView? by lazy { findViewById<PlayerView>(R.id.player_view) }
    private val closeButton: View? by lazy { findViewById<View>(R.id.close) }
    private val subtitlesButton by lazy { findViewById<View>(R.id.subtitles_btn) }
    private val subtitlesView: View by lazy { findViewById<View>(R.id.subtitles_view) }
    private val subtitlesListView by lazy { findViewById<ListView>(R.id.subtitles_list) }
    private val loadingView: View? by lazy { findViewById<View>(R.id.loading_view) }

    /**
     * The handler is created while the activity is constructed, so it posts to that thread's
     * looper, and the ticker's player calls run there.
     */
    private val progressHandler = Handler()
    private val progressRunnable = ProgressTicker()
    private val playerListener = PlayerEventListener()
    private val playbackCache by lazy { MediaPrefs(this) }

    private fun startPlayer(module: JsonObject) {
        // The flags are applied on every call, even when a player already exists and the rest of
        // the method is skipped.
        window.decorView.systemUiVisibility = moduleTheaterFlags

        val videoUrl = getVideoUrl()
        val videoUri = videoUrl?.let { Uri.parse(it) }

        // The guard stops a second player from being built when the observer, onStart and onResume
        // all call this method. Nothing happens while the item has no video URL.
        if (player == null && videoUri != null) {
            playerView?.visibility = View.INVISIBLE
            loadingView?.visibility = View.VISIBLE
            val trackSelector = DefaultTrackSelector(this)
            player = SimpleExoPlayer.Builder(this)
                .apply { setTrackSelector(trackSelector) }
                .build().apply {
                    // Each time playback becomes ready, this listener rebuilds the subtitle list
                    // from the tracks mapped at that moment.
                    addListener(object : Player.EventListener {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            super.onPlayerStateChanged(playWhenReady, playbackState)
                            when (playbackState) {
                                // ready
                                3 -> showSubtitleOptions()
                            }
                        }
                    })
                }
            this.trackSelector = trackSelector
            playerView?.player = player
            player?.setPlayWhenReady(autoPlay)
            // A saved position is read only on a fresh start of a downloaded item. A restored
            // non-zero position from the bundle takes priority over it.
            if (playbackPosition == 0L && isDownloaded) {
                val mediaUri = videoUri.toString()
                playbackPosition = playbackCache.getSavedPosition(mediaUri)
            }
            player?.seekTo(currentWindowIndex, playbackPosition)
            // The source is always treated as an HLS stream fetched over HTTP.
            val mediaSource = HlsMediaSource.Factory(DefaultHttpDataSourceFactory("android"))
                .createMediaSource(videoUri)
            // With resetPosition false, the seek made just above is kept when the source loads.
            player?.prepare(mediaSource, false, false)
            startProgressTracking()
        }
    }

    private fun releasePlayer() {
        stopProgressTracking()
        player?.release()
        // These fields carry the playback state into onSaveInstanceState and into the next
        // startPlayer call.
        playbackPosition = player?.currentPosition ?: 0
        if (isDownloaded) {
            val videoUrl = getVideoUrl()
            if (videoUrl != null) {
                playbackCache.setSavedPosition(videoUrl, playbackPosition)
            }
        }
        currentWindowIndex = player?.currentWindowIndex ?: 0
        autoPlay = player?.playWhenReady ?: false
        player = null
    }

    /**
     * This is evaluated again on every access, so it follows the current component data.
     */
    private val isDownloaded
        get() = AudioItemHelpers.isDownloaded(AudioItemHelpers.getData(component))

    private fun getVideoUrl(): String? {
        return AudioItemHelpers.getUrl(AudioItemHelpers.getVideo(AudioItemHelpers.getData(component)))
    }

    //region Subtitles

    private fun collapseSubtitlesSheet() {
        val subtitlesSheet = BottomSheetBehavior.from(subtitlesView)
        subtitlesSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun toggleSubtitlesSheet() {
        val subtitlesSheet = BottomSheetBehavior.from(subtitlesView)
        if (subtitlesSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            subtitlesSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
        } else {
            subtitlesSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    /**
     * Only the first format of each group is used. Groups whose format lacks a label or a language
     * are dropped, so the list can be shorter than the group count.
     */
    private fun getSubtitleTracks(): List<Pair<String, String>> {
        val trackSelector = this.trackSelector ?: return emptyList()
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return emptyList()
        // Track groups of renderer index 2
        val textTracks = mappedTrackInfo.getTrackGroups(2)

        val result = arrayListOf<Pair<String, String>>()
        for (i in 0 until textTracks.length) {
            val trackGroupArray = textTracks.get(i)
            if (trackGroupArray.length > 0) {
                val format = trackGroupArray.getFormat(0)

                val label = format.label
                val language = format.language
                if (label != null && language != null) {
                    result.add(label to language)
                }
            }
        }

        return result
    }

    private fun showSubtitleOptions() {
        val tracks = getSubtitleTracks()
        hasSubtitles = tracks.isNotEmpty()
        updateSubtitlesButton()

        // An "off" entry is added after the tracks. With two tracks, positions 0 and 1 map to
        // languages, and position 2 makes getOrNull return null, which disables subtitles.
        val subtitleLabels = tracks.map { it.first }.toMutableList()
        subtitleLabels += resources.getString(R.string.off)

        subtitlesListView.adapter = ArrayAdapter(
            this,
            R.layout.list_item_subtitle,
            subtitleLabels.toTypedArray()
        )
        subtitlesListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedLanguage = tracks.getOrNull(position)?.second
                selectSubtitle(selectedLanguage)
                collapseSubtitlesSheet()
            }
        }
    }

    /**
     * A null language disables the text renderer. Any other value enables it and sets the
     * preferred text language.
     */
    private fun selectSubtitle(language: String?) {
        val trackSelector = this.trackSelector ?: return
        val disableSubtitles = language == null

        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // When no mapped track info exists, the count is 0 and no parameters change. Only the
        // first text renderer found is changed, because of the break.
        for (i in 0 until (mappedTrackInfo?.rendererCount ?: 0)) {
            val type = player?.getRendererType(i)
            // text track type
            if (type == 3) {
                val builder = trackSelector.buildUponParameters().setRendererDisabled(i, disableSubtitles)
                if (language != null) {
                    builder.setPreferredTextLanguage(language)
                }
                trackSelector.setParameters(builder.build())

                break
            }
        }
    }

    /**
     * The button shows only when the controls are visible and at least one labelled track was
     * found by the last showSubtitleOptions call.
     */
    private fun updateSubtitlesButton() {
        val playerControlsVisible = playerView?.isControllerVisible ?: false
        subtitlesButton.visibility = if (playerControlsVisible && hasSubtitles) View.VISIBLE else View.GONE
    }

    //endregion

    private fun startProgressTracking() {
        // The listener handles screen-on and loading views, and the ticker polls progress. Both
        // stay active until stopProgressTracking removes them.
        player?.addListener(playerListener)
        progressHandler.post(progressRunnable)
    }

    private fun stopProgressTracking() {
        player?.removeListener(playerListener)
        progressHandler.removeCallbacks(progressRunnable)
    }


    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = moduleTheaterFlags
        setContentView(R.layout.activity_video_module)

        // Saved fields are restored before any startPlayer call can use them.
        savedInstanceState?.run {
            playbackPosition = getLong(KEY_PLAYBACK_POSITION, 0)
        }
        // The sheet starts hidden, so the first toggle expands it.
        collapseSubtitlesSheet()
        currentWindowIndex = savedInstanceState?.getInt(KEY_WINDOW_INDEX, 0) ?: 0
        autoPlay = savedInstanceState?.getBoolean(KEY_AUTO_PLAY, false) ?: false

        closeButton?.setOnClickListener { finish() }
        subtitlesButton?.setOnClickListener { toggleSubtitlesSheet() }

        // The close button follows the controller's visibility. The subtitles button is hidden
        // with the controls and, when they appear, is re-checked against hasSubtitles.
        playerView?.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                closeButton?.visibility = visibility
                if (visibility == View.VISIBLE) {
                    updateSubtitlesButton()
                } else {
                    subtitlesButton?.visibility = visibility
                }
            }
        })

        viewModel.componentStateLiveData.observe(this, Observer { response ->
            loadingView?.setVisibleIfLoading(response)
            playerView?.setVisibleIfHasData(response)
            // A player is started only for a response that carries a result.
            response.result?.let { startPlayer(it) }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_PLAYBACK_POSITION, playbackPosition)
        outState.putInt(KEY_WINDOW_INDEX, currentWindowIndex)
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay)
    }

    override fun onStart() {
        super.onStart()
        // Above API 23, the player lives from onStart to onStop. At API 23 and below, it lives
        // from onResume to onPause.
        if (Build.VERSION.SDK_INT > 23) {
            component?.let { startPlayer(it) }
            playerView?.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // On newer versions this also starts playback when onStart created no player. startPlayer
        // does nothing while a player exists.
        if (Build.VERSION.SDK_INT <= 23 || player == null) {
            component?.let { startPlayer(it) }
            playerView?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT <= 23) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > 23) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    //endregion

    //region Helper Classes

    private inner class ProgressTicker : Runnable {
        override fun run() {
            // Progress is checked only while the component is not already complete and this
            // instance has not yet reported.
            if (!AudioItemHelpers.isCompleted(component) && !previewEnded) {
                player?.let { p ->
                    val duration = p.duration
                    val position = p.currentPosition

                    // Reported once 90% of the video has been played
                    if (duration != 0L && position.toDouble() / duration >= .9) {
                        submitProgress(null)
                        // This latches so submitProgress runs at most once per activity
                        // instance, even though the ticker keeps firing.
                        previewEnded = true
                    }
                }
            }

            // The ticker reposts itself every second, even after reporting, until
            // stopProgressTracking removes the callback.
            progressHandler.postDelayed(this, 1000)
        }
    }

    /**
     * keepScreenOn follows playWhenReady while buffering or ready, so a paused video lets the
     * screen turn off.
     */
    private inner class PlayerEventListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // idle
                1 -> {
                    playerView?.keepScreenOn = false
                }
                // buffering
                2 -> {
                    playerView?.keepScreenOn = playWhenReady
                }
                // ready
                3 -> {
                    playerView?.visibility = View.VISIBLE
                    loadingView?.visibility = View.GONE
                    playerView?.keepScreenOn = playWhenReady
                }
                // ended
                4 -> {
                    playerView?.keepScreenOn = false
                    playerView?.visibility = View.VISIBLE
                    loadingView?.visibility = View.GONE
                    // At the end, the video rewinds to the start and pauses, so it plays again
                    // only when the user presses play.
                    player?.let { p ->
                        p.seekTo(0L)
                        p.setPlayWhenReady(false)
                    }
                }
            }
        }
    }

    //endregion
}
