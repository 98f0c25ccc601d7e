/*
 * A button layout that swaps its title and icon for a progress spinner while loading, configured
 * from XML attributes. Construction inflates a layout, which the attributes can replace, then
 * finds the text, spinner and icon children. The attribute values are then applied to them. Every
 * setter works on those children through null-safe calls. They do nothing if the inflated layout
 * lacks a given id.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenrivel.mobile.StyleableIds
import com.zenrivel.xmobile.R

class LoadingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  private var titleView: TextView? = null
  private var spinnerView: ProgressBar? = null
  private var iconView: ImageView? = null

  fun setLoading(loading: Boolean) {

      // INVISIBLE rather than GONE keeps the title and icon sizes, so the button does not change
      // size while loading.
      titleView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
      spinnerView?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
      iconView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

  /**
   * This init comes after the null field initializers, so the views assigned in applyAttributes
   * are not overwritten.
   */
  init {
    applyAttributes(attrs)
  }

  fun setTitle(title: String?) {
    titleView?.text = title
  }

  fun getTitle() = titleView?.text?.toString()

  /**
   * Enabled state is copied to the title and icon so their state-based drawables and colours
   * follow the button.
   */
  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)

    titleView?.isEnabled = enabled
    iconView?.isEnabled = enabled
  }

  fun setLoadingTint(@ColorRes colorRes: Int) {
    spinnerView?.indeterminateTintList = context.getColorStateList(colorRes)
  }

  fun setText(@StringRes textRes: Int) {
    titleView?.setText(textRes)
  }

  fun setTextAppearance(@StyleRes styleRes: Int) {
    titleView?.setTextAppearance(styleRes)
  }

  private fun applyAttributes(attrs: AttributeSet?) {
    // attribute indices refer to StyleableIds.attrsSecond
    context.theme.obtainStyledAttributes(attrs, StyleableIds.attrsSecond, 0, 0).apply {
      try {
        // -1 marks an unset attribute, so the caller can skip it and keep the layout's own value.
        fun getAttributeOrNull(index: Int): Int? {
          return getResourceId(index, -1).takeIf {
            it != -1
          }
        }

        // Index 6 may name a different layout; it must still hold text, spinner and icon ids for
        // the lookups below.
        val layoutRes = getResourceId(6, R.layout.widget_loading_action_button)
        inflate(context, layoutRes, this@LoadingActionButton)

        titleView = findViewById(R.id.text)
        spinnerView = findViewById(R.id.spinner)
        iconView = findViewById(R.id.icon)

        getAttributeOrNull(5)
            ?.let { titleView?.setTextAppearance(it) }
        getAttributeOrNull(3)
            ?.let { ContextCompat.getColor(context, it) }
            ?.let { color ->
              spinnerView?.indeterminateTintList = ColorStateList.valueOf(color)
            }
        getAttributeOrNull(4)
            ?.let { titleRes -> titleView?.setText(titleRes) }
        getAttributeOrNull(1)
            ?.let { iconView?.setImageResource(it) }
        // Loading defaults to true, so a button declared without that attribute starts with the
        // spinner shown.
        setLoading(getBoolean(2, true))
        // Assigning isEnabled goes through the overridden setEnabled, so the children are updated
        // too.
        isEnabled = getBoolean(0, true)
      } finally {
        // The typed array is recycled in finally, even if inflation or a lookup throws.
        recycle()
      }
    }
  }
}
