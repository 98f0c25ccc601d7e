/*
 * Shows a YouTube video thumbnail by trying a list of image file names in order, first from
 * Glide's cache only and then over the network. Each failed load advances a shared iterator to the
 * next name. When the names run out during the cache pass, a fresh iterator restarts the list with
 * the network allowed. The loaded video id is stored as a tag on the image, so setting the same id
 * again does nothing.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenrivel.xmobile.R

class YoutubePreview(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    companion object {
        /**
         * The names are tried in this order, and the first one that loads wins.
         */
        private val thumbnailFileNames =
            arrayOf("maxresdefault.jpg", "sddefault.jpg", "hqdefault.jpg", "mqdefault.jpg", "default.jpg")
    }

    private val previewImage by lazy {
        findViewById<AppCompatImageView>(R.id.youtube_thumbnail)
    }

    /**
     * The current target is held so that a new id can cancel the pending request through
     * Glide.clear.
     */
    private var thumbnailTarget: CustomTarget<Drawable>? = null

    init {
        inflate(context, R.layout.widget_youtube_preview, this)
    }

    private fun loadThumbnail(
        youtubeId: String,
        fileNames: Iterator<String>,
        lowRes: Boolean
    ) {
        if (fileNames.hasNext()) {
            thumbnailTarget = Glide.with(this).load(
                "https://img.youtube.com/vi/$youtubeId/${fileNames.next()}"
            ).onlyRetrieveFromCache(lowRes)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        previewImage?.setTag(R.id.youtube_preview, youtubeId)
                        previewImage?.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        loadThumbnail(youtubeId, fileNames, lowRes)
                    }
                })
        } else {
            if (lowRes)
                loadThumbnail(youtubeId, thumbnailFileNames.iterator(), false)
            else
                previewImage?.setTag(R.id.youtube_preview, null)
        }
    }

    fun setYoutubeID(id: String) {
        // The tag is set only after a successful load, so an id whose load is pending or has
        // failed reloads.
        if (id != previewImage.getTag(R.id.youtube_preview)) {
            previewImage.setImageDrawable(null)
            thumbnailTarget?.let { Glide.with(this).clear(it) }
            thumbnailTarget = null
            loadThumbnail(id, thumbnailFileNames.iterator(), true)
        }
    }
}
