package app.extras

import android.content.Intent
import app.data.provider.gson
import com.google.gson.JsonObject
import kotlin.reflect.KProperty

/** Delegates a JsonObject property to an Intent extra that holds the object as a JSON string. */
internal inline class IntentJsonObjectExtra(val inlineProperty: String) {

    /**
     * A null Intent or missing extra gives null; a stored string is parsed into a JsonObject.
     */
    operator fun getValue(thisRef: Intent?, property: KProperty<*>): JsonObject? {
        thisRef?.getStringExtra(inlineProperty)?.let {
            return gson.fromJson(it, JsonObject::class.java)
        }
        return null
    }

    operator fun setValue(thisRef: Intent?, property: KProperty<*>, value: JsonObject?) {
        // A null value stores a null string, which later reads back as null.
        thisRef?.putExtra(inlineProperty, value?.toString())
    }
}
