/*
 * Each call looks up the graph's plot child by id, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import com.zenrivel.xmobile.R

internal class PQMuscleGraphPlotView internal constructor(
    private val graphView: PQMuscleGraphView
) : Function0<PQMusclePlotView?> {
    override operator fun invoke(): PQMusclePlotView? = graphView.findViewById(R.id.plot)
}
