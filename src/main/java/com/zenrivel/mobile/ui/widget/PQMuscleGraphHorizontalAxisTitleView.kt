/*
 * Each call looks up the graph's horizontal axis title TextView by id, returning null when it is
 * absent.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class PQMuscleGraphHorizontalAxisTitleView internal constructor(
    private val graphView: PQMuscleGraphView
) : Function0<TextView?> {
    override operator fun invoke(): TextView? = graphView.findViewById(R.id.horizontal_axis_title)
}
