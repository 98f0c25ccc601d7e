package app.dataprovider

import f.b.d.o
import kotlin.reflect.KProperty

/**
 * Delegate for a nullable long. A null receiver reads null and ignores writes.
 */
private inline class LongPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: o?, property: KProperty<*>): Long? = thisRef?.getLongOrNull(inlineProperty)

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: Long?) {
        thisRef?.x(inlineProperty, value)
    }
}
