package com.zenrivel.mobile.uix.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import app.data.provider.currentProgress
import app.data.provider.dailyTarget
import app.data.provider.muscleValue
import app.data.provider.nextLevelProgress
import app.data.provider.pqReps
import com.google.gson.JsonObject
import com.zenrivel.xmobile.R
import java.util.Locale

/**
 * Status header with three areas, PQ reps, PQ charge and PQ muscle, laid out by the including
 * layout; each area shows the value its observer receives.
 */
class PQXStatusView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val repsArea by lazy(RepsAreaLookup(this))
    private val repsProgressBar by lazy(StatusRepsProgressBarLookup(this))
    private val repsValue by lazy(StatusRepsValueLookup(this))
    private val chargeArea by lazy(ChargeAreaLookup(this))
    private val chargeView by lazy(ChargeViewLookup(this))
    private val chargeValue by lazy(ChargeValueLookup(this))
    private val muscleArea by lazy(MuscleAreaLookup(this))
    private val muscleProgressBar by lazy(MuscleProgressBarLookup(this))
    private val muscleValue by lazy(MuscleValueLookup(this))

    /**
     * Today's reps against the daily target.
     */
    val pqRepsObserver = Observer<JsonObject> { status ->
        val reps = status.pqReps ?: 0
        // A missing target counts as 0. A target of 0 shows an empty bar instead of dividing by
        // zero.
        val target = status.dailyTarget ?: 0
        repsValue.text = HtmlCompat.fromHtml(context.getString(R.string.pq_reps_status_format_string, reps, target), 0)
        // For 5 reps of 10 the bar is half full. Reps over the target fill it, because
        // setFirstProgress clamps at 1.
        repsProgressBar.setFirstProgress(if (target > 0) reps.toFloat() / target else 0f)
    }

    val pqChargeObserver by lazy(ChargeObserverFactory(this))

    val pqMuscleObserver by lazy(MuscleObserverFactory(this))

    fun setRepsClickListener(listener: () -> Unit) = repsArea.setOnClickListener { listener() }

    fun setChargeClickListener(listener: () -> Unit) = chargeArea.setOnClickListener { listener() }

    fun setMuscleClickListener(listener: () -> Unit) = muscleArea.setOnClickListener { listener() }

    /**
     * The charge, from 0 to 100.
     */
    inner class ChargeObserver : Observer<Float> {
        override fun onChanged(charge: Float) {
            chargeView.max = 100
            // The charge is truncated, so 99.9 shows as 99.
            chargeView.progress = charge.toInt()
            chargeValue.text = context.getString(R.string.charge_format_string, charge.toInt())
        }
    }

    /**
     * The muscle value, and the progress within the current level.
     */
    inner class MuscleObserver : Observer<JsonObject> {
        override fun onChanged(status: JsonObject) {
            // Locale.US keeps the digits in the same form in every locale.
            muscleValue.text = String.format(Locale.US, "%d", (status.muscleValue ?: 0f).toInt())
            val next = status.nextLevelProgress ?: 0
            // Same zero guard as the reps bar. A progress of 30 of 120 fills a quarter.
            muscleProgressBar.setFirstProgress(if (next > 0) (status.currentProgress ?: 0).toFloat() / next else 0f)
        }
    }
}
