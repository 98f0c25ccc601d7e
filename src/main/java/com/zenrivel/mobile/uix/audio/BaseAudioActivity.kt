/*
 * A base screen for audio playback activities, generic over a MediaViewModel subclass. onCreate
 * makes the status bar transparent and lets content lay out under it. Subclasses call
 * setContentView after super.onCreate, so views are found lazily and wired in onPostCreate. There
 * the close button, background, retry and entryObserver are set up. Once a response has loaded
 * without error, onMediaItemLoaded attaches the player view and passes playback updates to
 * onPlaybackDataReceived. Subclasses change behaviour through these open hooks and the protected
 * helpers for reps, seeking, speed and congratulations.
 */
package com.zenrivel.mobile.uix.audio

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenrivel.mobile.viewmodels.MediaViewModel
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.MediaPlayerView
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.widget.PQCongratulationsView
import com.zenrivel.mobile.uix.widget.PQXCircularProgressBar
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import java.io.File

abstract class BaseAudioActivity<T : MediaViewModel> : BaseActivity() {
    // SETUP
    protected abstract val viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
    }

    /**
     * This runs after the subclass has called setContentView in onCreate, so the findViewById
     * lookups here and the lazy view properties can find the layout's views.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<View>(R.id.close)?.setOnClickListener {
            finish()
        }

        // The local drawable is set first, so an image shows at once. A remote file is fetched
        // only when audioUrl is overridden to a non-null value, and AudioBackgroundTarget then
        // replaces the drawable.
        findViewById<AppCompatImageView?>(R.id.audio_background)?.let { imageView ->
            imageView.setImageResource(backgroundResource)
            audioUrl?.let {
                Glide.with(this)
                        .asFile()
                        .load(it)
                        .into(AudioBackgroundTarget(imageView))
            }
        }

        // Retry asks the view model to load the item again.
        errorView?.setOnRetry {
            viewModel.refresh()
        }

        // Each response sets the visibility of the container, the loading view and the error view.
        // The item is passed on only when loading is done, there is no error and the result is
        // non-null.
        viewModel.entryObserver.observe(this, Observer<Response<JsonObject>> {
            audioContainer?.setVisibleIfHasData(it)
            loadingView?.setVisibleIfLoading(it)
            errorView?.bindErrorView(it)
            if (!it.isLoading && it.error == null) {
                it.result?.let { item ->
                    onMediaItemLoaded(item)
                }
            }
        })
    }

    /**
     * This is the counterpart of the attach call in onMediaItemLoaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayerView?.detach()
    }

    // API
    protected open fun onMediaItemLoaded(item: JsonObject) {
        // This is called for each error-free loaded response. With a null player, nothing is
        // attached or observed. Overrides should call super, or playback updates never reach
        // onPlaybackDataReceived.
        viewModel.player?.let {
            mediaPlayerView?.attach(this, it)
        }
        viewModel.player?.observePlayback(this) { playbackData ->
            playbackData?.let { onPlaybackDataReceived(it) }
        }
    }

    /**
     * This hook does nothing here. It receives only non-null playback updates.
     */
    protected open fun onPlaybackDataReceived(playbackData: PlaybackData) {}

    /**
     * With repsDone 3 and repsTarget 5, the formatted value text is shown and the ring is filled
     * to 0.6. A target of 0 or less skips the division and hides the block with INVISIBLE, which
     * keeps its layout space.
     */
    protected fun updateRepsProgress(repsDone: Int, repsTarget: Int) {
        if (repsTarget > 0) {
            repsValueView?.text = getString(R.string.pq_reps_value_format_string, repsDone, repsTarget)
            repsProgressBar?.setFirstProgress(repsDone.toFloat() / repsTarget)
            repsView?.visibility = View.VISIBLE
        } else {
            repsView?.visibility = View.INVISIBLE
        }
    }

    protected fun setSpeedChangeable(changeable: Boolean) {
        mediaPlayerView?.setAudioSpeedChangeable(changeable)
    }

    protected fun setSeekEnabled(enabled: Boolean) {
        mediaPlayerView?.setMediaSeekable(enabled)
    }

    /**
     * The player is hidden with GONE, so the congratulations view takes its place and shows the
     * response and texts.
     */
    protected fun showCongratulations(response: JsonObject, text: String, bonusText: String) {
        mediaPlayerView?.visibility = View.GONE
        congratulationsView?.visibility = View.VISIBLE
        congratulationsView?.showResult(response, text, bonusText)
    }

    // HELPERS
    private fun setupStatusBar() {
        // Clearing translucent status and drawing the system bar backgrounds lets statusBarColor
        // apply. The no-limits and fullscreen layout flags let the content extend under the
        // transparent bar.
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = android.graphics.Color.TRANSPARENT
        }
    }

    // CONST
    /**
     * Null unless overridden, so no remote background is fetched by default.
     */
    protected open val audioUrl: String? = null
    /**
     * This image stays in place when audioUrl is null or its download never completes.
     */
    protected open val backgroundResource: Int = R.drawable.bg_audio_focus

    // VIEWS
    protected val titleView: AppCompatTextView? by lazy {
        // Each view is looked up once on first access and then cached. Callers use safe calls, so
        // a layout without a given id skips that feature.
        findViewById<AppCompatTextView>(R.id.title)
    }

    protected val headerView: AppCompatTextView? by lazy {
        findViewById<AppCompatTextView>(R.id.header)
    }

    protected val submitButton: LoadingActionButton? by lazy {
        findViewById<LoadingActionButton>(R.id.submit)
    }

    private val repsValueView: AppCompatTextView? by lazy {
        findViewById<AppCompatTextView>(R.id.pq_reps_value)
    }

    private val repsProgressBar: PQXCircularProgressBar? by lazy {
        findViewById<PQXCircularProgressBar>(R.id.pq_reps_progress)
    }

    private val repsView: View? by lazy {
        findViewById<View>(R.id.pq_reps_view)
    }

    private val congratulationsView: PQCongratulationsView? by lazy {
        findViewById<PQCongratulationsView>(R.id.congratulation_container)
    }

    private val audioContainer: View? by lazy {
        findViewById<View>(R.id.audio_container)
    }

    private val loadingView: View? by lazy {
        findViewById<View>(R.id.loading_view)
    }

    private val errorView: PIErrorView? by lazy {
        findViewById<PIErrorView>(R.id.error_view)
    }

    private val mediaPlayerView: MediaPlayerView? by lazy {
        findViewById<MediaPlayerView>(R.id.media_player_view)
    }

    /**
     * The nested target class lives in the companion object, so it holds no reference to the
     * activity.
     */
    companion object {
        // Shows the downloaded background file as a bitmap
        class AudioBackgroundTarget(private val imageView: AppCompatImageView) : CustomTarget<File>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            /**
             * The whole downloaded file is decoded into a bitmap and shown. onLoadCleared is
             * empty, so the image stays when the request is cleared.
             */
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(resource.absolutePath))
            }
        }
    }
}
