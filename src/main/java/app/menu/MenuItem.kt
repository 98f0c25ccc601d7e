/*
 * A mutable menu entry holding a label, an icon id and a click listener.
 */
package app.menu

import android.view.View

class MenuItem {
    var text: String? = null
    var icon : Int? = null
    var onClickListener : View.OnClickListener? = null

    /**
     * Two items are equal only when all three fields match, and listeners usually compare by
     * instance, so separately built lambdas differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenuItem) return false

        if (text != other.text) return false
        if (icon != other.icon) return false
        if (onClickListener != other.onClickListener) return false

        return true
    }

    /**
     * Null fields hash to 0 through Kotlin's nullable hashCode, so an empty item hashes to 0.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + onClickListener.hashCode()
        return result
    }

    override fun toString(): String {
        return "MenuItem(text=$text, icon=$icon, onClickListener=$onClickListener)"
    }


}
