/*
 * A header bar that switches between a title with a search button and a text input with a close
 * button. setSearchMode swaps which of these are visible and shows or hides the keyboard. Every
 * edit of the input passes the whole current text to textListener.
 */
package com.zenrivel.mobile.uix.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.zenrivel.xmobile.R

class CalendarSearchWidget(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Each lookup is lazy and keeps its first result, so none may be read before the inflate in
     * init, or a null would be kept for good.
     */
    private val titleView: AppCompatTextView?  by lazy { findViewById<AppCompatTextView>(R.id.title) }
    private val searchLayout: View?            by lazy { findViewById<View>(R.id.searchLayout) }
    private val searchButton: AppCompatImageView? by lazy { findViewById<AppCompatImageView>(R.id.searchButton) }
    private val closeButton:  View?             by lazy { findViewById<View>(R.id.closeButton) }
    private val searchInputView: AppCompatEditText? by lazy { findViewById<AppCompatEditText>(R.id.searchInput) }

    /**
     * Called on every edit with the full text; while null, edits go nowhere. setTextListener also
     * assigns it.
     */
    internal var textListener: ((String) -> Unit)? = null

    init {
        // Must run before the wiring below, because that wiring is the first access to the lazy
        // lookups.
        View.inflate(context, R.layout.widget_x_schedule_action_bar, this)

        closeButton?.setOnClickListener {
            setSearchMode(false)
        }
        searchButton?.setOnClickListener {
            setSearchMode(true)
        }
        searchInputView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Sends the whole current text rather than only the change.
                textListener?.invoke(searchInputView?.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** Toggle between “title” mode and “search” mode */
    fun setSearchMode(on: Boolean) {
        titleView?.isVisible = !on
        searchButton?.isVisible = !on
        searchLayout?.isVisible = on

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        if (on) {
            // Focus goes to the input first so the keyboard attaches to it.
            searchInputView?.requestFocus()
            imm.showSoftInput(searchInputView, 0)
        } else {
            // Clearing the input resets the query and fires the watcher from init, so the listener
            // receives an empty string when search closes.
            searchInputView?.text = null
            imm.hideSoftInputFromWindow(searchInputView?.windowToken, 0)
        }
    }

    /** Set the title text */
    fun setTitle(@StringRes id: Int) {
        titleView?.setText(id)
    }

    /** Register a callback for text changes in the search input */
    fun setTextListener(listener: (String) -> Unit) {
        this.textListener = listener
    }
}
