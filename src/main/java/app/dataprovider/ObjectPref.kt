/*
 * Property delegate that reads and writes a nested JSON object under inlineProperty; a null
 * receiver reads as null and ignores writes.
 */
package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

internal inline class ObjectPref(private val inlineProperty: String) {

    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): JsonObject? = thisRef?.getObjectOrNull(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: JsonObject?) {
        thisRef?.add(inlineProperty, value)
    }
}
