/*
 * Property delegate that reads and writes a nullable float under inlineProperty; a null receiver
 * reads as null and ignores writes.
 */
package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

internal inline class FloatPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): Float? = thisRef?.getFloatOrNull(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: Float?) {
        thisRef?.addProperty(inlineProperty, value)
    }
}
