package app.extras

import android.content.Intent
import kotlin.reflect.KProperty

/** Delegates a String property to the Intent extra keyed by [inlineProperty]. */
internal inline class IntentStringExtra(val inlineProperty: String) {

    /**
     * Null when the Intent is null or has no extra for the key.
     */
    operator fun getValue(thisRef: Intent?, property: KProperty<*>): String? =
        thisRef?.getStringExtra(inlineProperty)

    operator fun setValue(thisRef: Intent?, property: KProperty<*>, value: String?) {
        // Writes are dropped on a null Intent.
        thisRef?.putExtra(inlineProperty, value)
    }
}
