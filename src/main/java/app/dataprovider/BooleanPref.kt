package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

/** Delegate that reads and writes a boolean stored under [inlineProperty]; missing values read as false. */
internal inline class BooleanPref(private val inlineProperty: String) {

    /**
     * A missing key and a null receiver both read as false. Writes to a null receiver are dropped.
     */
    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): Boolean = thisRef.flag(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: Boolean) {
        thisRef?.addProperty(inlineProperty, value)
    }
}
