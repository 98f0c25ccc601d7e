/*
 * Property delegate that reads and writes a nullable int under inlineProperty; a null receiver
 * reads as null and ignores writes.
 */
package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

internal inline class IntPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): Int? = thisRef?.getIntOrNull(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: Int?) {
        thisRef?.addProperty(inlineProperty, value)
    }
}
