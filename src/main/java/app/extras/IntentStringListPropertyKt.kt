package app.extras

import android.content.Intent
import kotlin.reflect.KProperty
import java.util.ArrayList

/** Delegates a string list property to the Intent extra keyed by [inlineProperty]. */
internal inline class IntentStringArrayListExtra(val inlineProperty: String) {

    /**
     * Null when the Intent is null or holds no list under the key.
     */
    operator fun getValue(thisRef: Intent?, property: KProperty<*>): ArrayList<String>? =
        thisRef?.getStringArrayListExtra(inlineProperty)

    operator fun setValue(thisRef: Intent?, property: KProperty<*>, value: ArrayList<String>?) {
        // Writes are dropped on a null Intent; a null list is stored as null.
        thisRef?.putExtra(inlineProperty, value)
    }
}
