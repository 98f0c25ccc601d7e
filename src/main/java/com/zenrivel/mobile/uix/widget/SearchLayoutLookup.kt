/*
 * Returns the view with id search_layout, looked up in the calendar search widget per call.
 */
package com.zenrivel.mobile.uix.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class SearchLayoutLookup(private val searchWidget: CalendarSearchWidget):Function0<View> {
    override fun invoke(): View {
        return searchWidget.findViewById(R.id.search_layout)
    }
}
