/*
 * Draws a resource image inside text with its top edge on the line's top, and reports the image's
 * width as the span's size. A weak reference keeps the drawable between calls, so draw and getSize
 * share one instance until it is collected.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class LazyImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {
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
    // Only the horizontal position and the line top place the image; the baseline y and the paint
    // are not used.
    canvas.translate(x, top.toFloat())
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
      // The whole image height goes above the baseline with no descent, so the line grows to fit
      // it; without a drawable the width is 0.
      fm.ascent = -rect.bottom
      fm.descent = 0
      fm.top = fm.ascent
      fm.bottom = 0
    }
    return rect?.right ?: 0
  }
}
