// Stand-in for the PhotoView library (com.github.chrisbanes.photoview.PhotoView), which is not
// served from Maven Central: a plain image view without pinch zoom, for ImageViewActivity's pages.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Lacks PhotoView's Context-only constructor.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
