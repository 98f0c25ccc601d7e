package app.dataprovider

import m.b.a.a.e_2
import m.b.a.a.f_2

internal class MuscleFormulaEvaluator (
    private val context: f_2
) : (Float) -> Float {
    override fun invoke(reps: Float): Float {
        return evaluate(reps)
    }
    fun evaluate(reps: Float): Float {
        // Evaluates f at the given value in this context; a NaN result becomes 0.
        return e_2("f($reps)",context)
            .Q2()
            .takeIf { !it.isNaN() }
            ?.toFloat() ?: 0F
    }
}
