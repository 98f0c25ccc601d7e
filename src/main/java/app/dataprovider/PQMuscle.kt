package app.dataprovider

/**
 * A muscle value paired with its level index.
 */
data class PQMuscle (val value: Float, val level: Int)
