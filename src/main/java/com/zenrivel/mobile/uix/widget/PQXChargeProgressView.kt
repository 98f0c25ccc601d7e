/*
 * Wraps a single ProgressBar from widget_x_pq_charge and exposes its max, progress, secondary
 * progress and progress drawable. Each property reads or writes the bar directly, and reads return
 * 0 when the bar is not found.
 */
package com.zenrivel.mobile.uix.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenrivel.xmobile.R

class PQXChargeProgressView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val pqChargeProgressBarView: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.progress_bar) }

    init {
        View.inflate(context, R.layout.widget_x_pq_charge, this)
    }

    /**
     * Set max before progress; ProgressBar clamps progress to the current max.
     */
    var max: Int
        get() = pqChargeProgressBarView?.max ?: 0
        set(value) { pqChargeProgressBarView?.max = value }

    var progress: Int
        get() = pqChargeProgressBarView?.progress ?: 0
        set(value) { pqChargeProgressBarView?.progress = value }

    var secondaryProgress: Int
        get() = pqChargeProgressBarView?.secondaryProgress ?: 0
        set(value) { pqChargeProgressBarView?.secondaryProgress = value }

    fun setProgressDrawableById(@DrawableRes drawableId: Int) {
        // Replaces the whole progress drawable with the resource given by id.
        pqChargeProgressBarView?.progressDrawable = ContextCompat.getDrawable(context, drawableId)
    }
}
