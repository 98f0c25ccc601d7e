/*
 * Draws a resource image inside text, centered vertically on its line, and reports the image's
 * width as the span's size. A weak reference keeps the drawable between calls, so draw and getSize
 * share one instance until it is collected. getSize also reserves the image's height above the
 * baseline.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CenteredImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {
  private var drawableRef: WeakReference<Drawable>? = null

  // Reuses the weakly held drawable, reloading it once it has been collected.
  private fun getCachedDrawable(): Drawable? {
    val wr = drawableRef
    var d: Drawable? = wr?.get()
    if (d == null) {
      d = drawable
      drawableRef = WeakReference(d)
    }
    return d
  }

  override fun draw(
    canvas: Canvas,
    text: CharSequence,
    start: Int,
    end: Int,
    x: Float,
    top: Int,
    y: Int,
    bottom: Int,
    paint: Paint
  ) {
    val drawable = getCachedDrawable() ?: return
    canvas.save()
    // Centers the drawable vertically between the line's top and bottom.
    val transY: Int = top + (bottom - top) / 2 - drawable.bounds.height() / 2
    canvas.translate(x, transY.toFloat())
    drawable.draw(canvas)
    canvas.restore()
  }

  override fun getSize(
    paint: Paint,
    text: CharSequence,
    start: Int,
    end: Int,
    fm: Paint.FontMetricsInt?
  ): Int {
    val drawable = getCachedDrawable()
    val rect = drawable?.bounds
    if (fm != null && rect != null) {
      // Putting the whole image height above the baseline, with no descent, makes the line tall
      // enough for it; with no drawable the metrics stay unchanged and the width is 0.
      fm.ascent = -rect.bottom
      fm.descent = 0

      fm.top = fm.ascent
      fm.bottom = 0
    }
    return rect?.right ?: 0
  }
}
