package app.extras

import android.content.Intent
import kotlin.reflect.KProperty

/** Delegates an Int property to the Intent extra keyed by [inlineProperty]. */
internal inline class IntentIntExtra(val inlineProperty: String) {

    /**
     * A missing extra reads as 0; only a null Intent gives null.
     */
    operator fun getValue(thisRef: Intent?, property: KProperty<*>): Int? =
        thisRef?.getIntExtra(inlineProperty, 0)

    operator fun setValue(thisRef: Intent?, property: KProperty<*>, value: Int?) {
        // Writes are dropped on a null Intent.
        thisRef?.putExtra(inlineProperty, value)
    }
}
