/*
 * A card view that inflates its content layout into itself at construction. An XML attribute can
 * choose the layout, and the gym-card list item is the fallback. Child views are looked up on
 * first access and then cached, so any layout chosen must contain these ids.
 */
package com.zenrivel.mobile.ui.gym

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zenrivel.mobile.StyleableIds
import com.zenrivel.xmobile.R

class GymCardWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    init {
        val array = context.theme.obtainStyledAttributes(attrs,
                StyleableIds.attrsFourth,
                0, 0)
        try {
            // index 0 holds the layout to inflate
            inflate(context, array.getResourceId(0,
                    R.layout.list_item_gym_card), this@GymCardWidget)
        } finally {
            // Recycling in finally returns the typed array even if inflation throws.
            array.recycle()
        }
    }

    val icon: ImageView by lazy { findViewById<ImageView>(R.id.icon) }
    val title: TextView by lazy { findViewById<TextView>(R.id.title) }
    val lockIndicator: View by lazy { findViewById<View>(R.id.lock_indicator) }
    val newIndicator: View by lazy { findViewById<View>(R.id.new_indicator) }
    val previewImage: ImageView by lazy { findViewById<ImageView>(R.id.preview) }
}
