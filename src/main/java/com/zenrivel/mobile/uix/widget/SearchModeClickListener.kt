/*
 * Each click on the attached view calls setSearchMode(true) on the widget.
 */
package com.zenrivel.mobile.uix.widget

import android.view.View

internal class SearchModeClickListener(private val widget:CalendarSearchWidget):View.OnClickListener {
    override fun onClick(view: View) {
        widget.setSearchMode(true)
    }
}
