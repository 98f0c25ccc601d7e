/*
 * Evaluates the mXparser function passed as context at one argument by calculating the expression
 * f(arg), so that function must be named f; a NaN result becomes 0.
 */
package app.dataprovider

import org.mariuszgromada.math.mxparser.Expression
import org.mariuszgromada.math.mxparser.Function

internal class MuscleFormulaEvaluator (
    private val context: Function
) : (Float) -> Float {
    override fun invoke(reps: Float): Float {
        return evaluate(reps)
    }
    fun evaluate(reps: Float): Float {
        return Expression("f($reps)",context)
            .calculate()
            .takeIf { !it.isNaN() }
            ?.toFloat() ?: 0F
    }
}
