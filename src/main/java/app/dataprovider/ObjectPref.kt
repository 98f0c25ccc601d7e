package app.dataprovider

import f.b.d.o
import kotlin.reflect.KProperty

/**
 * Delegate for a nested object. A null receiver reads null and ignores writes.
 */
private inline class ObjectPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: o?, property: KProperty<*>): o? = thisRef?.getObjectOrNull(inlineProperty)

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: o?) {
        thisRef?.v(inlineProperty, value)
    }
}
