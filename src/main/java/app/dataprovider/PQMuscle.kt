package app.dataprovider

/**
 * Immutable holder pairing a float value with an integer level.
 */
data class MuscleLevel (val value: Float, val level: Int)
