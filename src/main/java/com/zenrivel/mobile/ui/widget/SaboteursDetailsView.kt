/*
 * Rebuilds a vertical list from a ModuleItemList. Each element gets a header with its title,
 * followed by one text row per entry. When an element has custom entries, they are shown instead
 * of its default entries.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrivel.xmobile.R
import app.data.provider.ModuleItemList
import app.data.provider.customEntries
import app.data.provider.defaultEntries
import app.data.provider.getTitle as displayTitle
import app.data.provider.hasCustomEntries

class SaboteursDetailsView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setInfo(info: ModuleItemList) {
        // Earlier rows are cleared first, so repeated calls replace the list instead of appending
        // duplicates.
        removeAllViews()

        fun addInfoItem(text: String) {
            // Inflating with attachToRoot false applies this LinearLayout's layout params while
            // leaving addView to attach the row exactly once.
            val view = LayoutInflater.from(context).inflate(
                R.layout.list_item_sabouteurs_info_item, this, false
            )
            view.findViewById<TextView>(R.id.text)?.text = text
            addView(view)
        }

        info.map     { it.asJsonObject }.forEach { saboteur ->
            val headerView = LayoutInflater.from(context).inflate(
                R.layout.list_item_saboteurs_info_header, this,  false
            )
            headerView.findViewById<TextView>(R.id.header).text = saboteur.displayTitle()
            addView(headerView)

            // If the chosen entry list is null on either branch, no rows are added and only the
            // header remains.
            if(saboteur.hasCustomEntries())
                saboteur.customEntries()?.
                    map { it.asString }?.
                    forEach { addInfoItem(it) }
            else {
                saboteur.defaultEntries()?.
                    map {it.asString }?.
                    forEach { addInfoItem(it) }
            }
        }
    }
}
