package app.dataprovider

import f.b.d.o
import kotlin.reflect.KProperty

/**
 * Delegate for a nullable float. A null receiver reads null and ignores writes.
 */
private inline class FloatPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: o?, property: KProperty<*>): Float? = thisRef?.getFloatOrNull(inlineProperty)

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: Float?) {
        thisRef?.x(inlineProperty, value)
    }
}
