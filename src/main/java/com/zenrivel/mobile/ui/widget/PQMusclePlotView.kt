/*
 * A View that draws the minimum, recommended and user series of MusclePlotData as stroked paths
 * over a grid of horizontal lines. setRecommendedPQRepsPlot only stores the data and setRange only
 * stores the bounds and invalidates. The paths are rebuilt in onMeasure using the range in force
 * at that time, and onDraw strokes the cached paths. An x value is a fraction of the width, and a
 * y value maps minValue..maxValue to bottom..top.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.dataprovider.MusclePlotData
import com.zenrivel.xmobile.R

class PQMusclePlotView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
	private var plotData: MusclePlotData? = null
	private var minValue = 0.0f
	private var maxValue = 100.0f
	private val recommendedPath = Path()
	private val minPath = Path()
	private val yourPath = Path()

	private val strokeWidth = resources.getDimension(R.dimen.dp3)
	private val dashLength = resources.getDimension(R.dimen.dp10)
	private val gridPaint = Paint()

	private val recommendedPaint = Paint().apply {
		color = ContextCompat.getColor(getContext(), R.color.recommended)
		style = Paint.Style.STROKE
		setStrokeWidth(this@PQMusclePlotView.strokeWidth)
		// The dashes are dashLength long with gaps as wide as the stroke.
		pathEffect = DashPathEffect(floatArrayOf(dashLength, this@PQMusclePlotView.strokeWidth), 0f)
		isAntiAlias = true
	}

	private val minPaint = Paint().apply {
		color = ContextCompat.getColor(getContext(), R.color.min)
		style = Paint.Style.STROKE
		setStrokeWidth(this@PQMusclePlotView.strokeWidth)
		pathEffect = DashPathEffect(floatArrayOf(dashLength, this@PQMusclePlotView.strokeWidth), 0f)
		isAntiAlias = true
	}

	private val yourPaint = Paint().apply {
		color = ContextCompat.getColor(getContext(), R.color.colorPrimary)
		style = Paint.Style.STROKE
		setStrokeWidth(this@PQMusclePlotView.strokeWidth)
		isAntiAlias = true
		// The user line is solid, with its corners rounded to a radius of dashLength.
		pathEffect = CornerPathEffect(dashLength)
	}

	private val borderPaint = Paint().apply {
		color = ContextCompat.getColor(getContext(), R.color.border)
	}

	/**
	 * maxHorizontal serves only as an empty check. An empty list returns before reset, so the path
	 * keeps whatever it held before. For example, with width 600, height 400 and range 10..160,
	 * the point (0.5, 85) maps to x = 300 and y = 400 − 75·400/150 = 200.
	 */
	private fun buildPath(path: Path, data: ArrayList<Pair<Float, Float>>) {
		val maxHorizontal = data.map { it.first }.maxOrNull()
		if(maxHorizontal == null)
		return
		val widthRatio = measuredWidth
		val toPx: (Float) -> Float = { perc -> perc * widthRatio }
		val toPyDp: (Float) -> Float = { value ->
			 measuredHeight - ((value - minValue) * measuredHeight.toFloat()) / (maxValue - minValue)
		}
		path.reset()
		when(data.size) {
			in 2..Int.MAX_VALUE -> {
			val plotIt = data.iterator()
				val init = plotIt.next()
				path.moveTo(toPx(init.first), toPyDp(init.second))
				plotIt.forEach {
					path.apply {
						lineTo(toPx(it.first), toPyDp(it.second))
					}
				}
			}
			// A single point becomes a short horizontal stub of dashLength pixels at the left
			// edge, at that point's height.
			1 -> {
				val init = data[0]
				path.apply {
					moveTo(0f, toPyDp(init.second))
					lineTo(dashLength, toPyDp(init.second))
				}
			}
		}
	}

	fun setRange(from: Float, to: Float) {
		minValue = from
		maxValue = to
		invalidate()
	}

	override fun onDraw(canvas: Canvas?) {
		val height = measuredHeight
		// The lines split the height into five bands, so a height of 400 draws lines at 80, 160,
		// 240 and 320.
		val divisions = height / 5
		for (division in divisions..height-divisions step divisions) {
			canvas?.drawLine(
				0f,
				division.toFloat(),
				measuredWidth.toFloat(),
				division.toFloat(),
				gridPaint
		)
		}
		// A left border runs down the full height, and the bottom border sits one pixel above the
		// edge so that it stays visible.
		canvas?.drawLine(0.toFloat(), 0f, 0f , this.height.toFloat(), borderPaint)
		canvas?.drawLine(0.toFloat(), this.height.toFloat() - 1f , width.toFloat(), this.height.toFloat() -  1f, borderPaint)
		canvas?.drawPath(recommendedPath, recommendedPaint)
		canvas?.drawPath(minPath, minPaint)
		canvas?.drawPath(yourPath, yourPaint)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// The paths need a measured size because both pixel mappings scale by it, so nothing is
		// built until both sides are positive.
		if(measuredHeight  <= 0) return
		if(measuredWidth <= 0) return
		plotData?.recommendedPlot?.also {
			buildPath(recommendedPath, it)
		}
		plotData?.minimumPlot?.also {
			buildPath(minPath, it)
		}
		plotData?.userPlot?.also {
			buildPath(yourPath, it)
		}
	}

	init {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null)
		gridPaint.run {
			color = ContextCompat.getColor(getContext(), R.color.grid_line)
		}
	}

	fun setRecommendedPQRepsPlot(plotData: MusclePlotData) {
		this.plotData = plotData
	}

}
