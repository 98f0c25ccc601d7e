package com.zenrivel.mobile.ui

import android.view.View
import android.widget.ProgressBar
import kotlin.reflect.KProperty

/** Property delegate that looks up a [ProgressBar] child by id. */
@JvmInline
internal value class ProgressBarFinder(private val id: Int) {

    /**
     * Returns null for a null receiver or a missing id. The view is looked up again on each read.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): ProgressBar? =
        thisRef?.findViewById<ProgressBar>(id)
}
