/*
 * Compound view whose layout is picked from a styled attribute at construction, defaulting to the
 * big sage layout. It exposes setters for the icon, level text, title, and a progress bar with
 * value text. Children are looked up on every property access, so the setters work with whichever
 * layout was inflated and silently skip ids it lacks.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrivel.mobile.StyleableIds
import com.zenrivel.mobile.util.appendTopIcon
import com.zenrivel.xmobile.R
import java.util.Locale
import kotlin.math.roundToInt

class SageView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    init {
        inflateFromStyle(context, attributeSet)
    }

    private val iconView: ImageView?
        get() = findViewById(R.id.icon)

    private val levelView: TextView?
        get() = findViewById(R.id.level)

    private val titleView: TextView?
        get() = findViewById(R.id.title)

    private val valueView: TextView?
        get() = findViewById(R.id.value)

    private val progressView: ProgressBar?
        get() = findViewById(R.id.progress)

    fun setLevelTitle(levelTitle: String?) {
        levelView?.text = levelTitle
    }

    /**
     * Index 0 is the only attribute read. The TypedArray is recycled in finally, even if inflation
     * throws.
     */
    fun inflateFromStyle(context: Context?, attrs: AttributeSet?) {
        context?.theme?.obtainStyledAttributes(
            attrs, StyleableIds.attrsSixth, 0, 0
        )?.apply {
            try {
                val layoutId = getResourceId(0, R.layout.widget_sage_view_big)
                inflate(context, layoutId, this@SageView)
            } finally {
                recycle()
            }
        }
    }

    fun setIconResource(@DrawableRes icon: Int, scaleType: ScaleType? = null) {
        iconView?.setImageResource(icon)
        if (scaleType != null)
            iconView?.scaleType = scaleType
    }

    /**
     * Progress is a fraction, so 0.42 sets the bar to 42 of 100 and, with no newValue, passes 42
     * to the percent string. A positive newValue such as 3.6 shows "+4" instead.
     */
    fun setProgressAndValue(progress: Float, newValue: Float = 0f) {
        progressView?.progress = (progress * 100).roundToInt()
        progressView?.max = 100
        progressView?.secondaryProgress = 100
        if (newValue > 0)
            valueView?.text = String.format(Locale.US, "+%d", newValue.roundToInt())
        else
            valueView?.text =
                context.getString(R.string.percent_format_string, (progress * 100).roundToInt())
    }

    fun setTitleWithIcon(@StringRes textId: Int, isTrained: Boolean) {
        titleView?.apply {
            val builder = SpannableStringBuilder()
            builder.append(context.getString(textId))
            // Untrained titles get plain text, while trained ones get the orange circle icon
            // appended after the string.
            if (isTrained)
                builder.appendTopIcon(context,  R.drawable.ic_orange_circle)

            text = builder
        }
    }
}
