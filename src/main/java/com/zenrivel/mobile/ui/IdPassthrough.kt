package com.zenrivel.mobile.ui

import android.view.View
import com.zenrivel.mobile.uix.widget.UnderlinedTextView
import kotlin.reflect.KProperty

/** Property delegate that looks up an [UnderlinedTextView] child by id. */
@JvmInline
internal value class IdPassthrough(private val id: Int) {

    /**
     * A null receiver or a missing id yields null instead of throwing. The lookup runs again on
     * every read and nothing is cached.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): UnderlinedTextView? =
        thisRef?.findViewById<UnderlinedTextView>(id)
}
