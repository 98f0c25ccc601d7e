/*
 * Backs a String property with a TextView's text; when the view is null, assignments do nothing.
 */
package com.zenrivel.mobile.ui.binding

import android.widget.TextView
import kotlin.reflect.KProperty

class TextViewTextDelegate(private val textView: TextView?) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        return textView?.text.toString()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        textView?.text = value
    }

}
