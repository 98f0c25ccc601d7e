package app.dataprovider

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.reflect.KProperty

/** Delegate that reads and writes a value stored under [inlineProperty] in the JSON object. */
internal inline class JsonPref(private val inlineProperty: String) {

    /**
     * A null receiver reads as null and turns writes into no-ops.
     */
    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): JsonArray? = thisRef?.getJsonItemList(inlineProperty)

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: JsonArray?) {
        thisRef?.add(inlineProperty, value)
    }
}
