package com.zenrivel.mobile.uix.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view whose text is drawn underlined, through the paint flag.
 */
class UnderlinedTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    init {
        // ORs the flag in, so flags already set stay on.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
