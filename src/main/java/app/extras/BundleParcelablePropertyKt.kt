package app.extras

import android.os.Bundle
import app.data.provider.gson
import com.google.gson.JsonObject
import kotlin.reflect.KProperty

/** Delegates a JsonObject property to a Bundle entry that holds the object as a JSON string. */
internal inline class BundleJsonObjectExtra(val inlineProperty: String) {

    /**
     * A null Bundle or missing key gives null; a stored string is parsed back into a JsonObject.
     */
    operator fun getValue(thisRef: Bundle?, property: KProperty<*>): JsonObject? {
        thisRef?.getString(inlineProperty)?.let {
            return gson.fromJson(it, JsonObject::class.java)
        }
        return null
    }

    operator fun setValue(thisRef: Bundle?, property: KProperty<*>, value: JsonObject?) {
        // A null value stores a null string, which later reads back as null.
        thisRef?.putString(inlineProperty, value?.toString())
    }
}
