package app.dataprovider

import f.b.d.i_2
import f.b.d.o
import kotlin.reflect.KProperty

/** Delegate that reads and writes a value stored under [inlineProperty] in the JSON object. */
private inline class JsonPref(private val inlineProperty: String) {

    /**
     * A null receiver reads as null and turns writes into no-ops.
     */
    operator fun getValue(thisRef: o?, property: KProperty<*>): i_2? = thisRef?.getJsonItemList(inlineProperty)

    operator fun setValue(thisRef: o?, property: KProperty<*>, value: i_2?) {
        thisRef?.v(inlineProperty, value)
    }
}
