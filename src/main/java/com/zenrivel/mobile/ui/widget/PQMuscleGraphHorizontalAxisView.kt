/*
 * Each call looks up the graph's horizontal_axis ConstraintLayout by id, returning null when no
 * such child exists.
 */
package com.zenrivel.mobile.ui.widget

import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrivel.xmobile.R

internal class PQMuscleGraphHorizontalAxisView internal constructor(
    private val graphView: PQMuscleGraphView
) : Function0<ConstraintLayout?> {
    override operator fun invoke(): ConstraintLayout? = graphView.findViewById(R.id.horizontal_axis)
}
