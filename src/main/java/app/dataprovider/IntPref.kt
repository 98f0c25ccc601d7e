package app.dataprovider

import f.b.d.o
import kotlin.reflect.KProperty

/**
 * Delegate for a nullable int. A null receiver reads null and ignores writes.
 */
private inline class IntPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: o?, property: KProperty<*>): Int? = thisRef?.getIntOrNull(inlineProperty)

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: Int?) {
        thisRef?.x(inlineProperty, value)
    }
}
