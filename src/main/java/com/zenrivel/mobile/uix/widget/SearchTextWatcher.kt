package com.zenrivel.mobile.uix.widget

import android.text.Editable
import android.text.TextWatcher

// Forwards each change of the search text to the widget's listener, if one is set.
class SearchTextWatcher(private val widget: CalendarSearchWidget):TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // This runs on every change, including changes made in code, so the listener sees each
        // keystroke rather than only the final text.
        widget.textListener?.invoke(text.toString())
    }

    override fun afterTextChanged(editable: Editable?) {}
}
