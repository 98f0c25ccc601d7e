package com.zenrivel.mobile.ui

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import kotlin.reflect.KProperty

/** Property delegate that looks up an [AppCompatEditText] child by id. */
@JvmInline
internal value class EditTextFinder(private val id: Int) {

    /**
     * A null receiver or a missing id yields null instead of throwing. The lookup runs again on
     * every read and nothing is cached.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): AppCompatEditText? =
        thisRef?.findViewById<AppCompatEditText>(id)
}
