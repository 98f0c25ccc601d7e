/*
 * Fades a control overlay in and out by following YouTube player state changes. onStateChange
 * records whether auto-hide is allowed, switches fading on while buffering or playing, and fades
 * the overlay in on pause, stop, cue or unknown state. animateAlpha is the single path that
 * changes visibility, and it does nothing unless fading is active. A delayed hideRunnable on the
 * view's handler fades the overlay out after autoHideDelayMs of playing. The other listener
 * callbacks are ignored.
 */
package app.playback.controls

import android.animation.Animator
import android.view.View
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class ControlsFader(val targetView : View) : YouTubePlayerListener {

    /**
     * Posted and removed on the view's handler; if the view is detached the handler is null and
     * scheduling is skipped.
     */
    private var hideRunnable = Runnable { animateAlpha(0f) }

    private var visible = true
    private var locked = false
    /**
     * Set true on buffering or playing and false on pause or unstarted; while false, animateAlpha
     * returns early.
     */
    private var active = false
    private var canAutoHide = false

    private var fadeDurationMs = 300L
    private var autoHideDelayMs = 3000L

    // Auto-hide is only allowed while playing.
    private fun trackState(state : PlayerState) {
        when(state) {
            PlayerState.BUFFERING -> canAutoHide = false
            PlayerState.PLAYING -> canAutoHide = true
            else -> Unit
        }
    }

    /**
     * Example while playing: toggle on a hidden overlay fades it in over 300 ms and schedules a
     * fade-out 3000 ms later.
     */
    fun toggle() {
        animateAlpha(if (visible) 0f else 1f)
    }

    private fun animateAlpha(alpha: Float) {
        if (!active || locked) return
        // Updated before the animation runs, so a toggle during a fade reverses based on the
        // target, not the on-screen alpha.
        visible = alpha != 0f
        if (alpha == 1f && canAutoHide) {
            targetView.handler?.postDelayed(hideRunnable, autoHideDelayMs)
        } else {
            targetView.handler?.removeCallbacks(hideRunnable)
        }
        // Visibility switches only at the animation edges: VISIBLE when a fade-in starts and GONE
        // after a fade-out ends, so the hidden overlay takes no touches or layout.
        targetView.animate()
            .alpha(alpha)
            .setDuration(fadeDurationMs)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) { Unit }
                override fun onAnimationEnd(animator: Animator) {
                    if (alpha == 0f) {
                        targetView.visibility = View.GONE
                    }
                }
                override fun onAnimationCancel(animator: Animator) { Unit }
                override fun onAnimationStart(animator: Animator) {
                    if (alpha == 1f) {
                        targetView.visibility = View.VISIBLE
                    }
                }
            })
            .start()
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, value: Float) { Unit }

    /**
     * trackState runs first so canAutoHide reflects the new state before any fade in the branches
     * below.
     */
    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        trackState(state)
        when(state) {
            PlayerState.BUFFERING, PlayerState.PLAYING -> {
                active = true
                if (state == PlayerState.PLAYING) {
                    // Only playing schedules a hide; buffering cancels any pending one so controls
                    // stay up while loading.
                    targetView.handler?.postDelayed(hideRunnable, autoHideDelayMs)
                } else {
                    targetView.handler?.removeCallbacks(hideRunnable)
                }
            }
            PlayerState.PAUSED, PlayerState.UNSTARTED -> {
                // Fades in before clearing active, since animateAlpha is ignored once active is
                // false. If canAutoHide is still true from playing, a hide is posted, but it finds
                // active false and does nothing.
                animateAlpha(1f)
                active = false
            }
            PlayerState.UNKNOWN, PlayerState.VIDEO_CUED -> {
                // Unlike pause, active is left unchanged here, so fading stays on if it was on.
                animateAlpha(1f)
            }
            else -> Unit
        }
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) { Unit }

    override fun onPlaybackQualityChange(
        youTubePlayer: YouTubePlayer,
        playbackQuality: PlayerConstants.PlaybackQuality
    ) { Unit }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) { Unit }

    override fun onApiChange(youTubePlayer: YouTubePlayer) { Unit }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, value: Float) { Unit }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, value: Float) { Unit }

    override fun onReady(youTubePlayer: YouTubePlayer) { Unit }

    override fun onPlaybackRateChange(
        youTubePlayer: YouTubePlayer,
        playbackRate: PlayerConstants.PlaybackRate
    ) { Unit }

}
