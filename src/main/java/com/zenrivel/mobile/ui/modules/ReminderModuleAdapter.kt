/*
 * Turns module list entries that hold plain strings into tappable text rows, and passes the tapped
 * text back through onClick. View type 2 gets this module's own layout and holder. Every other
 * view type is handled by ModuleListAdapter, whose bind runs first for each position before the
 * reminder text is set.
 */
package com.zenrivel.mobile.ui.modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.xmobile.R

internal class ReminderModuleAdapter(
    private val onClick: (text: String) -> Unit
) : ModuleListAdapter() {

    init {
        isLoading = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view type 2 is this module's own item layout
        return when (viewType) {
            2 -> {
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.list_item_module_reminder, parent, false)
                ReminderViewHolder(itemView)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        when (holder) {
            is ReminderViewHolder -> {
                // Nothing is bound when items is null or the entry at this position is null.
                items?.get(position)?.asString?.let { text -> holder.bind(text) }
            }
        }
    }

    private inner class ReminderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: String) {
            // The inflated layout's root must be an AppCompatTextView, or this cast throws.
            val textView = itemView as AppCompatTextView
            textView.text = item
            // The listener is replaced on each bind, so a recycled holder reports the text it
            // currently shows rather than an earlier item's.
            itemView.setOnClickListener {
                onClick(item)
            }
        }
    }
}
