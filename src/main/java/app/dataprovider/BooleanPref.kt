package app.dataprovider

import f.b.d.o
import kotlin.reflect.KProperty

/** Delegate that reads and writes a boolean stored under [inlineProperty]; missing values read as false. */
private inline class BooleanPref(private val inlineProperty: String) {

    /**
     * A missing key and a null receiver both read as false. Writes to a null receiver are dropped.
     */
    operator fun getValue(thisRef: o?, property: KProperty<*>): Boolean = thisRef?.B(inlineProperty)?.h() ?: false

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: Boolean) {
        thisRef?.w(inlineProperty, value)
    }
}
