/*
 * Property delegate that reads and writes a nullable long under inlineProperty; a null receiver
 * reads as null and ignores writes.
 */
package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

internal inline class LongPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): Long? = thisRef?.getLongOrNull(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: Long?) {
        thisRef?.addProperty(inlineProperty, value)
    }
}
