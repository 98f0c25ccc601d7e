/*
 * Renders a worksheet component as a header, a description and a nested stack of paragraphs, each
 * holding its own blocks. The nested views are inflated into containers at bind time. Every view
 * type except 2 is handled by ModuleListAdapter, which also binds first. The holder reads each
 * field through AudioItemHelpers and hides any text view whose value is null or empty.
 */
package com.zenrivel.mobile.ui.modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.ui.textView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers

internal class WorksheetModuleAdapter : ModuleListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view type 2 is this module's own item layout
        return when (viewType) {
            2 -> {
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.list_item_worksheet_component, parent, false)
                WorksheetViewHolder(itemView)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        when (holder) {
            is WorksheetViewHolder -> {
                // Entries that are null are skipped and the holder is left as it was.
                items?.get(position)?.asJsonObject?.let { component -> holder.bindWorksheet(component) }
            }
        }
    }

    private class WorksheetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup is nullable, so a layout without that id simply skips that part of the
         * binding.
         */
        private val headerView: AppCompatTextView? = view.findViewById(R.id.header)
        private val descriptionView: AppCompatTextView? = view.findViewById(R.id.description)
        private val paragraphsContainer: LinearLayout? = view.findViewById(R.id.paragraphs_container)
        /**
         * The holder keeps one inflater, taken from its own view's context, and reuses it for
         * every paragraph and block view.
         */
        private val inflater = LayoutInflater.from(view.context)

        fun bindWorksheet(item: JsonObject) {
            val header = AudioItemHelpers.getTitle(item)
            // A null or empty header hides the view (GONE), so it takes no space; for example, an
            // empty title collapses the header row.
            headerView?.isVisible = !header.isNullOrEmpty()
            headerView?.text = header

            val description = AudioItemHelpers.getDescription(item)
            descriptionView?.isVisible = !description.isNullOrEmpty()
            descriptionView?.text = description

            // The container is cleared first because holders are recycled; without this, a reused
            // row would keep the paragraphs of earlier items and add new ones after them.
            paragraphsContainer?.let { container ->
                container.removeAllViews()
                // A null subcomponent list adds no paragraphs. Otherwise each entry becomes one
                // paragraph view, in list order.
                AudioItemHelpers.getSubComponents(item)?.map { value -> value.asJsonObject }?.forEach { paragraph ->
                    val paragraphView =
                        inflater.inflate(R.layout.list_item_worksheet_paragraph, container, false)

                    val title = AudioItemHelpers.getTitle(paragraph)
                    paragraphView.titleView?.isVisible = !title.isNullOrEmpty()
                    paragraphView.titleView?.text = title

                    // If the paragraph layout has no blocks container, the paragraph is still
                    // added, showing only its title.
                    val blocksContainer = paragraphView.findViewById<LinearLayout>(R.id.blocks_container)
                    if (blocksContainer != null) {
                        // Blocks are inflated against blocksContainer without being attached, so
                        // they get its layout params, and are then added one by one in order.
                        AudioItemHelpers.getElements(paragraph)?.map { value -> value.asJsonObject }?.forEach { block ->
                            val blockView = inflater.inflate(R.layout.list_item_worksheet_block, blocksContainer, false)

                            val blockTitle = AudioItemHelpers.getTitle(block)
                            blockView.titleView?.isVisible = !blockTitle.isNullOrEmpty()
                            blockView.titleView?.text = blockTitle

                            val text = AudioItemHelpers.getBody(block)
                            blockView.textView?.isVisible = !text.isNullOrEmpty()
                            blockView.textView?.text = text

                            blocksContainer.addView(blockView)
                        }
                    }

                    // The paragraph is attached only after all of its blocks have been filled in.
                    container.addView(paragraphView)
                }
            }
        }
    }
}
