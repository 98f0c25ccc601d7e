/*
 * Draws a circular rep counter with the rep count centred on top. It paints a background disc and
 * then secondary and primary progress wedges over a 260-degree track. An inner disc and a bottom
 * wedge in the indicator colour then hollow those wedges into a horseshoe ring. Setting progress,
 * secondary or reps invalidates the view so that onDraw repaints. All paints are configured once
 * from resources at construction.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.zenrivel.xmobile.R
import kotlin.math.min

class PQRepsIndicator(context: Context?, attributeSet: AttributeSet?) : View(context, attributeSet) {

    private val progressBackgroundPaint = Paint()
    private val progressPaint = Paint()
    private val secondaryProgressPaint = Paint()
    private val indicatorBackgroundPaint = Paint()
    private val valueTextPaint = Paint()

    /**
     * This is the full scale for progress and secondary: a value of 100 sweeps the whole 260
     * degrees.
     */
    private val maxValue = 100f

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    var secondary = 0f
        set(value) {
            field = value
            invalidate()
        }

    var reps: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Vertical offset from the centre to the text baseline, read from a dimension resource.
     */
    private var valueTextShift = 0f

    init {
        initPaints()
    }

    private fun initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        progressBackgroundPaint.color =
            ContextCompat.getColor(context, R.color.progress_background_color)
        progressBackgroundPaint.isAntiAlias = true

        progressPaint.color = ContextCompat.getColor(context, R.color.orange_color)
        progressPaint.isAntiAlias = true

        indicatorBackgroundPaint.color =
            ContextCompat.getColor(context, R.color.progress_layout_background_color)
        indicatorBackgroundPaint.isAntiAlias = true

        secondaryProgressPaint.color =
            ContextCompat.getColor(context, R.color.color_pq_secondary_progress)
        secondaryProgressPaint.isAntiAlias = true

        valueTextPaint.color = ContextCompat.getColor(context, android.R.color.white)
        valueTextPaint.typeface = Typeface.create("sans-serif-regular", Typeface.NORMAL)
        valueTextPaint.textSize =
            context.resources.getDimension((R.dimen.pq_reps_value_size_16sp))
        valueTextPaint.textAlign = Paint.Align.CENTER
        valueTextPaint.isAntiAlias = true
        valueTextShift = context.resources.getDimension(R.dimen.pq_reps_value_shift)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The shorter side is used so the disc fits, so a 200x100 view gets radius 50 around
        // centre (100, 50).
        val size = min(height, width)
        val x = width / 2f
        val y = height / 2f
        val radius = size / 2f

        canvas?.drawCircle(x, y, radius, progressBackgroundPaint)

        // This wedge is drawn before the primary one so progress paints over it. Both start at 140
        // degrees clockwise from three o'clock, so a value of 50 sweeps 130 degrees and ends at
        // 270. Zero or negative values draw nothing.
        if (secondary > 0) {
            canvas?.drawArc(
                x - radius,
                y - radius,
                x + radius,
                y + radius,
                140f,
                secondary / maxValue * 260f,
                true,
                secondaryProgressPaint
            )
        }

        if (progress > 0) {
            canvas?.drawArc(
                x - radius,
                y - radius,
                x + radius,
                y + radius,
                140f,
                progress / maxValue * 260f,
                true,
                progressPaint
            )
        }
        // The inner disc of half the radius hollows the wedges into a ring.
        canvas?.drawCircle(x, y, radius / 2, indicatorBackgroundPaint)

        // Covers 40 to 140 degrees, the bottom gap the 260-degree track leaves, hiding the
        // background disc there and any sweep past 100.
        canvas?.drawArc(
            x - radius,
            y - radius,
            x + radius,
            y + radius,
            40f,
            100f,
            true,
            indicatorBackgroundPaint
        )
        // Text alignment is CENTER, so x centres the digits horizontally.
        canvas?.drawText(
            reps.toString(),
            x,
            y + valueTextShift,
            valueTextPaint
        )
    }

    /**
     * The colour setters take effect on the next draw, and they do not call invalidate themselves.
     */
    fun setIndicatorBackgroundColor(@ColorRes id: Int) {
        indicatorBackgroundPaint.color = ContextCompat.getColor(context, id)
    }

    fun setProgressBackgroundColor(@ColorRes id: Int) {
        progressBackgroundPaint.color = ContextCompat.getColor(context, id)
    }

    fun setProgressColor(@ColorRes id: Int) {
        progressPaint.color = ContextCompat.getColor(context, id)
    }

    fun setValueTextColor(@ColorRes id: Int) {
        valueTextPaint.color = ContextCompat.getColor(context, id)
    }
}
