package com.zenrivel.mobile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that reports whether its text is cut off by maxLines.
 */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

  private var expandListener: ((Boolean) -> Unit)? = null

  fun setOnExpandListener(listener: ((Boolean) -> Unit)?) {
    expandListener = listener
  }

  @SuppressLint("SetTextI18n", "DrawAllocation")
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)

    // Posted so the check reads the finished layout; it reports true only when the last visible
    // line ends before the end of the text.
    post {
      if (maxLines < Int.MAX_VALUE) {
        val textLayout = getLayout()
        // Clamped because the text may have fewer lines than maxLines; for example 2 lines with
        // maxLines 4 checks line index 1.
        val linesCount = Math.min(textLayout.lineCount, maxLines)
        val length = getText()?.length ?: 0

        if (length > 0) {
          if (layout.getLineEnd(linesCount - 1) < length) {
            expandListener?.invoke(true)
          } else {
            expandListener?.invoke(false)
          }
        } else {
          expandListener?.invoke(false)
        }
      } else {
        expandListener?.invoke(false)
      }
    }
  }
}
