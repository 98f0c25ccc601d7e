package app.dataprovider

import com.google.gson.JsonObject
import kotlin.reflect.KProperty

// Delegate that reads and writes the string stored under a fixed key of a JSON object.
internal inline class JsonStringProperty(val inlineProperty: String) {

    /**
     * A null receiver reads as null, and a write to it is dropped.
     */
    operator fun getValue(thisRef: JsonObject?, property: KProperty<*>): String? {
        return thisRef?.stringValue(inlineProperty)
    }

    operator fun setValue(thisRef: JsonObject?, property: KProperty<*>, value: String?) {
        thisRef?.setStringValue(inlineProperty, value)
    }
}
