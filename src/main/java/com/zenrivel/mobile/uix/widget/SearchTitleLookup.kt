/*
 * Returns the text view with id title, found inside the calendar search widget on every
 * invocation.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class SearchTitleLookup(private val searchWidget: CalendarSearchWidget):Function0<AppCompatTextView> {
    override fun invoke(): AppCompatTextView {
        return searchWidget.findViewById(R.id.title)
    }
}
