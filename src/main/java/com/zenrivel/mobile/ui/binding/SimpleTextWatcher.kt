/*
 * Adapts Android's TextWatcher to Kotlin lambdas. Each of the three overrides passes its arguments
 * to a matching nullable callback, and does nothing while that callback is null. Callers register
 * the on-change lambda through setOnTextChanged before attaching the watcher to a text field.
 */
package com.zenrivel.mobile.ui.binding

import android.text.Editable
import android.text.TextWatcher

class SimpleTextWatcher : TextWatcher {

    private var afterTextChangedCallback: ((editable: Editable?) -> Unit)? = null
    private var beforeTextChangedCallback: ((text: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? =
        null
    private var onTextChangedCallback: ((text: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? =
        null

    /**
     * Replaces any earlier on-change lambda, so only the latest one receives events.
     */
    fun setOnTextChanged(func: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        this.onTextChangedCallback = func
    }

    override fun afterTextChanged(editable: Editable?) {
        afterTextChangedCallback?.invoke(editable)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChangedCallback?.invoke(text, start, count, after)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedCallback?.invoke(text, start, before, count)
    }

}
