package app.extras

import android.os.Bundle
import kotlin.reflect.KProperty

/** Delegates a Long property to the Bundle entry keyed by [inlineProperty]. */
internal inline class BundleLongExtra(val inlineProperty: String) {

    /**
     * A null Bundle and a missing key both read as 0L.
     */
    operator fun getValue(thisRef: Bundle?, property: KProperty<*>): Long =
        thisRef?.getLong(inlineProperty, 0L) ?: 0L

    operator fun setValue(thisRef: Bundle?, property: KProperty<*>, value: Long) {
        // Writes to a null Bundle are ignored.
        thisRef?.putLong(inlineProperty, value)
    }
}
