package app.dataprovider

/**
 * Bundles a day count with three lists of float (x, y) pairs.
 */
data class MusclePlotData (
    val days: Int,
    val recommendedPlot: ArrayList<Pair<Float,Float>>,
    val minimumPlot: ArrayList<Pair<Float,Float>>,
    val userPlot: ArrayList<Pair<Float,Float>>
)
