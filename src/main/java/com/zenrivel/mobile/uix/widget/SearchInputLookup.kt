/*
 * Returns the edit text with id search_input, searched for in the calendar search widget on every
 * call.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatEditText
import com.zenrivel.xmobile.R

internal class SearchInputLookup(private val searchWidget: CalendarSearchWidget):Function0<AppCompatEditText> {
    override fun invoke(): AppCompatEditText {
        return searchWidget.findViewById(R.id.search_input)
    }
}
