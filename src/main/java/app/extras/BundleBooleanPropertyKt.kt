package app.extras

import android.os.Bundle
import kotlin.reflect.KProperty

/** Delegates a Boolean property to the Bundle entry keyed by [inlineProperty]. */
internal inline class BundleBooleanExtra(val inlineProperty: String) {

    /**
     * A null Bundle reads as false, the same as a missing key.
     */
    operator fun getValue(thisRef: Bundle?, property: KProperty<*>): Boolean =
        thisRef?.getBoolean(inlineProperty) ?: false

    operator fun setValue(thisRef: Bundle?, property: KProperty<*>, value: Boolean) {
        // Writes to a null Bundle are silently dropped.
        thisRef?.putBoolean(inlineProperty, value)
    }
}
