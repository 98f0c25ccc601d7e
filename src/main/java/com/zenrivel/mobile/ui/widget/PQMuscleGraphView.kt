/*
 * A ConstraintLayout that draws a muscle chart from a legend header, five vertical-axis labels, a
 * PQMusclePlotView and a horizontal axis built at runtime. setRecommendedPQRepsPlot hands the data
 * to the plot view, works out a rounded vertical range, passes it on with setRange and labels the
 * levels. It then rebuilds the horizontal axis in weeks or days. init inflates the layout before
 * any lazy view lookup is read.
 */
package com.zenrivel.mobile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.dataprovider.MusclePlotData
import com.zenrivel.xmobile.R
import kotlin.math.roundToInt
import kotlin.random.Random

class PQMuscleGraphView(context: Context, attrs: AttributeSet?) :
	ConstraintLayout(context, attrs) {
	private val horizontalAxisView: ConstraintLayout?
			by lazy { findViewById<ConstraintLayout?>(R.id.horizontal_axis) }

	private val horizontalAxisTitle: TextView?
			by lazy { findViewById<TextView?>(R.id.horizontal_title) }

	private val plotView: PQMusclePlotView
			by lazy { findViewById<PQMusclePlotView>(R.id.muscle_plot) }

	/**
	 * An empty series gives 100, so the result is at least 100 whenever either list is empty.
	 */
	private fun computeMaxValue(plotData: MusclePlotData) =
		maxOf(
			plotData.recommendedPlot.map { it.second }.maxOrNull() ?: 100.toFloat(),
			plotData.userPlot.map { it.second }.maxOrNull() ?: 100.toFloat()
		)

	/**
	 * An empty series gives 0, so the result is at most 0 whenever either list is empty.
	 */
	private fun computeMinValue(plotData: MusclePlotData) =
		minOf(
			plotData.minimumPlot.map { it.second }.minOrNull() ?: 0.toFloat(),
			plotData.userPlot.map { it.second }.minOrNull() ?: 0.toFloat()
		)

	@SuppressLint("SetTextI18n")
	private fun buildHorizontalAxis(axisAmount: Int) {
		// Smallest divisor that leaves fewer than nine labels on the axis
		val divisorFinder = { someNumber: Int ->
			val tmp = if (someNumber % 2 == 0) someNumber else someNumber - 1
			(2..(someNumber / 2))
				.firstOrNull { (tmp % it == 0) && (tmp / it < 9) }
				?: (someNumber / 2 + 1)
		}
		val oddCheck = { someNumber: Int -> someNumber % 2 == 1 }
		// With nine or fewer units every unit gets a label. For example, 12 units gives divisor 2
		// (12 / 2 = 6 < 9) and 6 labels, while 13 units finds divisor 2 from 12 and gets 13 / 2 +
		// 1 = 7 labels.
		val divisor = if(axisAmount <= 9) 1 else divisorFinder(axisAmount)
		val amount = if(axisAmount <= 9) axisAmount
		else if(oddCheck(axisAmount)) (axisAmount / divisor) + 1
		else axisAmount / divisor

		val inflater = LayoutInflater.from(context)
		// Each element gets a random id, and the ConstraintSet uses that id to place it.
		val ids = IntArray(amount) { Random.nextInt() }
		ids.also { idsArray ->
			horizontalAxisView?.run {
				removeAllViews()
				val constraints = ConstraintSet()
				var i = 0
				idsArray.forEach { id ->
					(inflater.inflate(
						R.layout.horizontal_axis_element,
						this,
						false
					) as AppCompatTextView).apply {
						setId(id)
						// An even count over nine labels the right end of each group (12 gives 2,
						// 4 … 12). Otherwise the labels start at 1 and step by the divisor (13
						// gives 1, 3 … 13, and 5 gives 1 … 5).
						text = if (!oddCheck(axisAmount) && axisAmount > 9) (++i * divisor).toString() else
							(i++ * divisor + 1).toString()
						constraints.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
						constraints.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
						constraints.constrainHeight(id, ConstraintSet.WRAP_CONTENT)
						// Width 0 together with the equal weights below gives even-count axes
						// equal-width cells. Other axes keep their natural width and spread to
						// both edges.
						constraints.constrainWidth(
							id,
							if (!oddCheck(axisAmount) && axisAmount > 9) 0 else ConstraintSet.WRAP_CONTENT)
					}.also { element ->
						addView(element)
					}
				}
				constraints.createHorizontalChain(
					ConstraintSet.PARENT_ID,
					ConstraintSet.LEFT,
					ConstraintSet.PARENT_ID,
					ConstraintSet.RIGHT,
					idsArray,
					if (!oddCheck(axisAmount) && axisAmount > 9) FloatArray(amount) { 1.0f } else null,
					if (!oddCheck(axisAmount) && axisAmount > 9) ConstraintSet.CHAIN_SPREAD else ConstraintSet.CHAIN_SPREAD_INSIDE
				)
				constraints.applyTo(horizontalAxisView)
			}
		}
	}

	@SuppressLint("SetTextI18n")
	fun setRecommendedPQRepsPlot(plotData: MusclePlotData) {
		plotView.setRecommendedPQRepsPlot(plotData)
		// The step is a quarter of the span, rounded down to tens, and grows by 10 until five
		// steps from the floor reach the max. For example, min 12.6 and max 137.4 give span 125,
		// step 30 and floor 10; 10 + 150 = 160 covers 137, so the range is 10..160 and the labels
		// read 10, 40, 70, 100, 130.
		var max = computeMaxValue(plotData).roundToInt()
		var height = (computeMaxValue(plotData) - computeMinValue(plotData)).roundToInt()
		var height5Portions = height / 4
		height5Portions = (height5Portions / 10) * 10
		var offset = computeMinValue(plotData).roundToInt()
		offset /= 10
		offset *= 10
		while (offset + height5Portions * 5 < max) height5Portions += 10
		max = offset + height5Portions * 5
		plotView.setRange(offset.toFloat(), max.toFloat())
		val fixedHeight = height5Portions
		listOf(
			R.id.level0,
			R.id.level1,
			R.id.level2,
			R.id.level3,
			R.id.level4
		).map { id ->
			findViewById<AppCompatTextView>(id)
		}.forEachIndexed { index, textView ->
			textView.text = (offset + index * fixedHeight).toString()
		}
		// Two weeks or more are shown in whole weeks, rounded up, so 20 days gives 3 weeks.
		if (plotData.days >= 14) {
			val quebrado = (plotData.days % 7) > 0
			val semanas = (plotData.days / 7) + if (quebrado) 1 else 0
			buildHorizontalAxis(semanas)
			horizontalAxisTitle?.text = context.getText(R.string.weeks)

		} else {
			// Fewer than two days are shown as two, which keeps at least two axis labels.
			val days = if (plotData.days > 1) plotData.days else 2
			buildHorizontalAxis(days)
			horizontalAxisTitle?.text = context.getText(R.string.days)
		}
	}

	init {
		inflate(context, R.layout.widget_pq_muscle_graph, this)
		val slsf = MuscleLabelSpanFactory(this)
		val header = findViewById<AppCompatTextView?>(R.id.header)
		// The legend reads icon, space, label for min, recommended and you, with two spaces
		// between the entries.
		header?.apply {
			val stb = SpannableStringBuilder()
			stb.append(slsf.createSpannedLabel(R.drawable.graph_min))
			stb.append(' ')
			stb.append(header.context.getString(R.string.min))
			stb.append("  ")
			stb.append(slsf.createSpannedLabel(R.drawable.graph_recommneded))
			stb.append(' ')
			stb.append(header.context.getString(R.string.recommended))
			stb.append("  ")
			stb.append(slsf.createSpannedLabel(R.drawable.graph_you))
			stb.append(' ')
			stb.append(header.context.getString(R.string.you))
			text = stb
		}
	}
}
