package com.zenrivel.mobile.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.reflect.KProperty

/** Property delegate that looks up an [AppCompatImageView] child by id. */
@JvmInline
internal value class ImageViewFinder(private val id: Int) {

    /**
     * A null receiver or a missing id yields null instead of throwing. The lookup runs again on
     * every read and nothing is cached.
     */
    operator fun getValue(thisRef: View?, property: KProperty<*>): AppCompatImageView? =
        thisRef?.findViewById<AppCompatImageView>(id)
}
