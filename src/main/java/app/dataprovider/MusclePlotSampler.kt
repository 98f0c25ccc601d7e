/*
 * Turns the evaluator into plot points: x is the position from minutesPerWeek (0) to
 * minutesPerWeek*(1+reps) (1), stepped by a fifth of the total, and y is the evaluator's value at
 * that minute count. Negative reps gives an empty list; zero reps gives one point at x=0.
 */
package app.dataprovider

internal class MusclePlotSampler (
    private val reps: Long,
    private val evaluator: MuscleFormulaEvaluator
) : (Float) -> ArrayList<Pair<Float, Float>> {
    override fun invoke(minutesPerWeek: Float): ArrayList<Pair<Float, Float>> {
        return plotPoints(minutesPerWeek)
    }
    fun plotPoints(minutesPerWeek: Float): ArrayList<Pair<Float, Float>> {
        val plotPoints = ArrayList<Pair<Float, Float>>()
        val longdays = reps.takeIf { it >= 0 }
        longdays?.let { days->
            if (days > 0) {
                val totalMinutes = minutesPerWeek*(1+days)
                val minutesBeforeTrainingWeek = minutesPerWeek*days
                var minutes = minutesPerWeek/1
                val increment = totalMinutes/5

                do {
                    val reps = (minutes-minutesPerWeek)/minutesBeforeTrainingWeek
                    plotPoints.add(Pair(reps,evaluator.evaluate(minutes)))
                    minutes += increment
                } while (increment > 0 && minutes  <= totalMinutes)

                // The list always ends at x=1 here; with minutesPerWeek 100 and reps 4 the loop
                // already reaches 500, so this point repeats the last one.
                plotPoints.add(Pair(1F, evaluator.evaluate(totalMinutes)))
            } else {
                plotPoints.add(Pair(0F, evaluator.evaluate(minutesPerWeek)))
            }
        }
        return plotPoints
    }
}
