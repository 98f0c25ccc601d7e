package com.zenrivel.mobile.ui

import android.view.View
import kotlin.reflect.KProperty

/** Property delegate that looks up a plain [View] child by id. */
@JvmInline
internal value class ViewFinder(private val id: Int) {

    /**
     * Returns null for a null receiver or a missing id, repeating the lookup on each read.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): View? =
        thisRef?.findViewById<View>(id)
}
