/*
 * Plays one YouTube video, whose id comes from the launching intent, and closes the activity when
 * playback ends. A loading view covers the player until the video is actually playing. The player
 * listener's state callbacks switch between the two views through showLoadingView and
 * showPlayerView. The listener keeps the last reported playback second, so that buffering before
 * playback can be told apart from buffering in the middle of the video. Without an id, the
 * activity finishes at once.
 */
package com.zenrivel.mobile.ui.video

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.extras.youtubeId
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.zenrivel.xmobile.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

//Activity to play youtube videos
class YoutubeVideoActivity : AppCompatActivity() {

    /**
     * Both views are looked up on first use, so they must not be read before setContentView runs
     * in onCreate. If the layout lacks either id, the value is null and its visibility calls are
     * skipped.
     */
    private val youTubePlayerView: YouTubePlayerView? by lazy { findViewById<YouTubePlayerView>(R.id.youtube_player_view) }

    private val loadingView: View? by lazy { findViewById<View>(R.id.loading_view) }

    private fun showLoadingView() {
        youTubePlayerView?.visibility = View.INVISIBLE
        loadingView?.visibility = View.VISIBLE
    }

    private fun showPlayerView() {
        youTubePlayerView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        val youtubeId = intent.youtubeId
        if (youtubeId != null) {
            showLoadingView()
            youTubePlayerView?.initialize(object : AbstractYouTubePlayerListener() {

                // Stays at -1 until the player first reports a playback time, so a negative value
                // means nothing has played yet.
                private var currentSecond = -1f

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.loadVideo(youtubeId, 0f)
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    currentSecond = second
                }

                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                     when (state) {
                         PlayerState.UNKNOWN, PlayerState.VIDEO_CUED -> showLoadingView()
                         PlayerState.BUFFERING -> {
                             // Buffering at the start, while currentSecond is still -1, keeps the
                             // loading view. Buffering at 12.5 seconds into playback leaves the
                             // player visible.
                             if (currentSecond >= 0) {
                                 showPlayerView()
                             } else {
                                 showLoadingView()
                             }
                         }
                         PlayerState.ENDED -> finish()
                         else -> showPlayerView()
                     }
                }

                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
                    showPlayerView()
                }

            }, false)
            // Registering the player view as a lifecycle observer lets it receive the activity's
            // lifecycle events.
            youTubePlayerView?.let { lifecycle.addObserver(it) }
        } else {
            finish()
        }
    }

}
