/*
 * Renders each item as a paragraph: a header from its name, then one inflated block per element
 * showing that element's name and description. Loading state and item count come from the base
 * adapter.
 */
package com.zenrivel.mobile.ui.modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.textView
import com.zenrivel.xmobile.R
import com.zenrivel.mobile.ui.titleView

class ModuleParagraphAdapter : ModuleListAdapter() {

    private class ParagraphViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val header: AppCompatTextView? = view.findViewById(R.id.header)

        private val blocks: LinearLayout? = view.findViewById(R.id.blocks)

        private val inflater = LayoutInflater.from(view.context)

        fun bind(paragraph: JsonObject) {
            header?.text = AudioItemHelpers.getName(paragraph)
            // Holders are recycled, so the previous paragraph's blocks are removed first;
            // otherwise they would pile up.
            blocks?.removeAllViews()
            // Each element is cast to a JSON object, and a non-object element throws. Missing
            // elements leave the block list empty.
            AudioItemHelpers.getElements(paragraph)?.map { it.asJsonObject }?.forEach { block ->
                val view = inflater.inflate(R.layout.list_item_block, blocks, false)
                view.titleView?.text = AudioItemHelpers.getName(block)
                view.textView?.text = AudioItemHelpers.getDescription(block)
                view?.let { blocks?.addView(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        2 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_paragraph, parent, false)
            ParagraphViewHolder(view)
        }
        else -> super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder) {
            is ParagraphViewHolder -> items?.get(position)?.asJsonObject?.apply {
                holder.bind(this)
            }
            else -> {
            }
        }
    }
}
