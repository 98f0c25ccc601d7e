/*
 * Looks up the image view with id search inside the calendar search widget each time it is
 * invoked.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatImageView
import com.zenrivel.xmobile.R

internal class SearchIconLookup(private val searchWidget: CalendarSearchWidget):Function0<AppCompatImageView> {
    override fun invoke(): AppCompatImageView {
       return searchWidget.findViewById(R.id.search)
    }
}
