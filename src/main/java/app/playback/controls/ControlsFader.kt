package app.playback.controls

import android.animation.Animator
import android.view.View
import f.c.a.i.a.d_2
import f.c.a.i.a.e_2

class ControlsFader(val targetView : View) : f.c.a.i.a.g.d_2 {

    /**
     * Posted after the auto-hide delay and removed whenever the controls must stay visible.
     */
    private var hideRunnable = Runnable { animateAlpha(0f) }

    private var visible = true
    private var locked = false
    private var active = false
    private var canAutoHide = false

    private var fadeDurationMs = 300L
    private var autoHideDelayMs = 3000L

    // Auto-hide is only allowed while playing.
    private fun trackState(state : d_2) {
        when(state) {
            d_2.BUFFERING, d_2.CUED -> canAutoHide = false
            d_2.PLAYING -> canAutoHide = true
            else -> Unit
        }
    }

    fun toggle() {
        animateAlpha(if (visible) 0f else 1f)
    }

    /**
     * Ignored before playback becomes active or while locked; visible records the requested
     * target, not the finished animation.
     */
    private fun animateAlpha(alpha: Float) {
        if (!active || locked) return
        visible = alpha != 0f
        // Only a fade-in during playback schedules auto-hide. Any fade-out, or a fade-in while not
        // playing, cancels a pending hide.
        if (alpha == 1f && canAutoHide) {
            targetView.handler?.postDelayed(hideRunnable, autoHideDelayMs)
        } else {
            targetView.handler?.removeCallbacks(hideRunnable)
        }
        targetView.animate()
            .alpha(alpha)
            .setDuration(fadeDurationMs)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) { Unit }
                // GONE once fully faded out, so hidden controls take no layout space.
                override fun onAnimationEnd(animator: Animator) {
                    if (alpha == 0f) {
                        targetView.visibility = View.GONE
                    }
                }
                override fun onAnimationCancel(animator: Animator) { Unit }
                // VISIBLE at the start of a fade-in, so the view can be seen while its alpha
                // rises.
                override fun onAnimationStart(animator: Animator) {
                    if (alpha == 1f) {
                        targetView.visibility = View.VISIBLE
                    }
                }
            })
            .start()
    }

    override fun b(youTubePlayer: e_2, value: Float) { Unit }

    override fun h(youTubePlayer: e_2, state: d_2) {
        // Runs first so canAutoHide matches this state before any fade below.
        trackState(state)
        when(state) {
            d_2.BUFFERING, d_2.CUED, d_2.PLAYING -> {
                active = true
                if (state == d_2.PLAYING) {
                    targetView.handler?.postDelayed(hideRunnable, autoHideDelayMs)
                } else {
                    targetView.handler?.removeCallbacks(hideRunnable)
                }
            }
            // Show the controls before clearing active, because animateAlpha does nothing once
            // active is false.
            d_2.PAUSED, d_2.UNSTARTED -> {
                animateAlpha(1f)
                active = false
            }
            d_2.UNKNOWN, d_2.VIDEO_CUED -> {
                animateAlpha(1f)
            }
            else -> Unit
        }
    }

    override fun g(youTubePlayer: e_2, videoId: String) { Unit }

    override fun s(
        youTubePlayer: e_2,
        playbackQuality: f.c.a.i.a.a
    ) { Unit }

    override fun p(youTubePlayer: e_2, error: f.c.a.i.a.c) { Unit }

    override fun f(youTubePlayer: e_2) { Unit }

    override fun l(youTubePlayer: e_2, value: Float) { Unit }

    override fun r(youTubePlayer: e_2, value: Float) { Unit }

    override fun j(youTubePlayer: e_2) { Unit }

    override fun e(
        youTubePlayer: e_2,
        playbackRate: f.c.a.i.a.b
    ) { Unit }

}
