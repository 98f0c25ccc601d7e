package com.zenrivel.mobile.uix.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.zenrivel.xmobile.R
import kotlin.math.min

/**
 * Ring gauge: a background ring and, over it, an arc for the first progress, a fraction from 0 to
 * 1 drawn clockwise from the top.
 */
class PQXCircularProgressBar(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    private val backgroundPaint = ringPaint(ContextCompat.getColor(context, R.color.progress_background_color))
    private val firstProgressPaint = ringPaint(ContextCompat.getColor(context, R.color.progress_color))
    private val bounds = RectF()
    private var firstProgress = 0f

    fun setFirstProgress(fraction: Float) {
        // Out-of-range values are clamped, so 1.5 draws a full ring and -0.2 draws none.
        firstProgress = fraction.coerceIn(0f, 1f)
        invalidate()
    }

    fun setFirstProgressColor(@ColorInt color: Int) {
        firstProgressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is an eighth of the shorter side wide and fits inside the view.
        val size = min(width, height).toFloat()
        val stroke = size / 8
        backgroundPaint.strokeWidth = stroke
        firstProgressPaint.strokeWidth = stroke
        // Inset by half the stroke because a stroke is centred on its path. For a 160x100 view,
        // size is 100 and stroke is 12.5, so the ring is offset 30 to the right.
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2)
        bounds.offset((width - size) / 2, (height - size) / 2)
        canvas.drawArc(bounds, 0f, 360f, false, backgroundPaint)
        if (firstProgress > 0) {
            // -90 starts at the top. A fraction of 0.25 sweeps 90 degrees, to the right side.
            canvas.drawArc(bounds, -90f, firstProgress * 360f, false, firstProgressPaint)
        }
    }

    private fun ringPaint(@ColorInt color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
}
