package com.zenrivel.mobile.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import kotlin.reflect.KProperty

/** Property delegate that looks up an [AppCompatTextView] child by id. */
@JvmInline
internal value class TextViewFinder(private val id: Int) {

    /**
     * A null receiver or a missing id yields null instead of throwing. The lookup runs again on
     * every read and nothing is cached.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): AppCompatTextView? =
        thisRef?.findViewById<AppCompatTextView>(id)
}
