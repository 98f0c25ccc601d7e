package app.extras

import android.os.Bundle
import kotlin.reflect.KProperty

/** Delegates a String property to the Bundle entry keyed by [inlineProperty]. */
internal inline class BundleStringExtra(val inlineProperty: String) {

    /**
     * Null when the Bundle is null or has no entry for the key.
     */
    operator fun getValue(thisRef: Bundle?, property: KProperty<*>): String? =
        thisRef?.getString(inlineProperty)

    operator fun setValue(thisRef: Bundle?, property: KProperty<*>, value: String?) {
        // A null Bundle drops the write; a null value is stored as null.
        thisRef?.putString(inlineProperty, value)
    }
}
