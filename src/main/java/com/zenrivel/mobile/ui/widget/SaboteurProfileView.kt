/*
 * Inflates the saboteur item layout into itself and fills its icon, title and description from an
 * AudioItem.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrivel.mobile.ui.binding.getSaboteurDrawable
import com.zenrivel.xmobile.R
import app.data.provider.AudioItem
import app.data.provider.getDescription as displayDescription
import app.data.provider.getTitle as displayTitle
import app.data.provider.getName as iconType

class SaboteurProfileView(
    context: Context,
    attrs: AttributeSet?
) :
    ConstraintLayout(context, attrs) {
    /**
     * This init block must stay above the field initialisers below, because they look up children
     * that exist only after inflation.
     */
    init {
        ViewGroup.inflate(context, R.layout.item_saboteur, this)
    }

    private val iconView = findViewById<ImageView>(R.id.icon)
    private val titleView = findViewById<TextView>(R.id.title)
    private val descriptionView = findViewById<TextView>(R.id.description)
    private val showMoreLessView = findViewById<TextView>(R.id.show_more_less)

    /**
     * It can be called again to rebind, and each call overwrites all three views.
     */
    fun setSaboteur(saboteur: AudioItem) {
        titleView?.text = saboteur.displayTitle()
        // The drawable is resolved from iconType(), the imported getName extension, through
        // getSaboteurDrawable.
        val iconResId = getSaboteurDrawable(saboteur.iconType())
        iconView?.setImageResource(iconResId)
        descriptionView?.text = saboteur.displayDescription()
    }
}
