/*
 * Lists a module's steps as numbered rows joined by connector lines, and adds one worksheet row
 * after them once selectedItem is set. getItemCount sets the row count, and onBindViewHolder hands
 * each position to StepViewHolder.bindItem with its step, or with null for the trailing row.
 * bindItem then picks the step or worksheet layout by comparing the position with the step count.
 * The loading flag, the items array and other view types come from ModuleListAdapter.
 */
package com.zenrivel.mobile.ui.modules

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getModuleId
import app.data.provider.id
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonObject
import com.zenrivel.xmobile.R

class ModuleStepAdapter(private val onItemClick: (JsonObject) -> Unit):
        ModuleListAdapter() {

    /**
     * Returns 1 while loading. Otherwise it returns the step count, plus one worksheet row when
     * the list is non-empty and selectedItem is set. Example: 3 steps with a selection give 4
     * rows, with the worksheet at position 3; an empty list gives 0 even with a selection.
     */
    override fun getItemCount(): Int {
        return if (isLoading) 1
        else (items?.size() ?: 0).let {
            // one extra trailing row for the worksheet when an item is selected
            when {
                it > 0 -> if(selectedItem == null) it else it + 1
                else -> 0
            }
        }
    }

    /**
     * Setting this redraws every row, because it changes the row count and whether the last step
     * shows its lower connector.
     */
    var selectedItem: JsonObject? = null
        set(value) {
            field = value; notifyDataSetChanged()
        }

    private inner class StepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<AppCompatTextView>(R.id.title)
        private val durationView = view.findViewById<AppCompatTextView>(R.id.duration)
        private val orderView = view.findViewById<AppCompatTextView>(R.id.order)
        private val nextConnectionView = view.findViewById<View>(R.id.next_connection)
        private val previousConnectionView = view.findViewById<View>(R.id.previous_connection)
        private val iconOptionalView = view.findViewById<AppCompatImageView>(R.id.icon_optional)
        private val lockView = view.findViewById<View>(R.id.lock)
        private val doneView = view.findViewById<View>(R.id.done)

        @SuppressLint("SetTextI18n")
        fun bindItem(position: Int, size: Int, item: JsonObject?) {
            if (position < size) {
                titleView?.text = AudioItemHelpers.getTitle(item)
                durationView?.text = itemView.context.getString(R.string.module_duration,
                        AudioItemHelpers.getDuration(item) ?: 0)
                // The first row has no line above it. The last step hides its line below only when
                // no worksheet row follows.
                previousConnectionView?.visibility = if(position > 0) View.VISIBLE else View.GONE
                nextConnectionView?.visibility = if (selectedItem != null || position != size-1)
                    View.VISIBLE else View.GONE
                if(!AudioItemHelpers.isOptional(item)) {
                    // Counts the non-optional steps up to and including this one. Example:
                    // required, optional, required shows 1, then the optional icon, then 2.
                    var order = 0
                    items?.forEachIndexed { index, element ->
                        if (index <= position && !AudioItemHelpers.isOptional(element?.asJsonObject)) order++
                    }
                    orderView?.text = order.toString()
                    orderView?.visibility = View.VISIBLE
                    iconOptionalView?.visibility = View.INVISIBLE
                } else {
                    orderView?.visibility = View.INVISIBLE
                    iconOptionalView?.visibility = View.VISIBLE
                }
                // Locked steps get a lock icon, 60% opacity and no tap handling; only unlocked
                // steps pass their object to onItemClick.
                lockView?.visibility = if (AudioItemHelpers.isLocked(item)) View.VISIBLE
                else View.INVISIBLE
                itemView.alpha = if (AudioItemHelpers.isLocked(item)) 0.6f else 1f
                doneView?.visibility = if (AudioItemHelpers.isCompleted(item)) View.VISIBLE
                else View.INVISIBLE
                if (!AudioItemHelpers.isLocked(item)) {
                    itemView.isClickable = true
                    itemView.setOnClickListener {
                        item?.let { item -> onItemClick(item) }
                    }
                } else itemView.isClickable = false
            } else {
                // trailing worksheet row
                val isDoneWorksheet = items?.all {
                    // Marked done only when every step is completed; a null items array counts as
                    // not done.
                    AudioItemHelpers.isCompleted(it as? JsonObject)
                } ?: false
                // The progress id is read from selectedItem now, but the module id is read only
                // when the row is tapped.
                val progressId = AudioItemHelpers.getProgressId(selectedItem)
                nextConnectionView?.visibility = View.GONE
                titleView?.text = itemView.context.getString(R.string.worksheet)
                itemView.alpha = 1f
                orderView?.visibility = View.VISIBLE
                orderView?.visibility = View.INVISIBLE
                iconOptionalView?.visibility = View.VISIBLE
                lockView?.visibility = View.GONE
                doneView?.visibility = if(isDoneWorksheet) View.VISIBLE
                else View.GONE
                previousConnectionView?.visibility = View.VISIBLE
                // On this row the duration slot shows the selected item's progress percent, or 0
                // when there is none.
                durationView?.text = itemView.context.getString(R.string.percent_format_string,
                        AudioItemHelpers.getProgressPercent(selectedItem) ?: 0)
                // The module object carries the module's id and the progress id, which also goes in
                // as progressId.
                itemView.setOnClickListener {
                    it.context.startModuleWorksheetActivity(JsonObject().apply {
                        AudioItemHelpers.setProgressId(this, progressId)
                        id = selectedItem.getModuleId()
                    }, progressId)
                }
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only StepViewHolder rows are bound here; holders that the base adapter creates for other
        // view types are left as they are.
        when (holder) {
            is StepViewHolder -> {
                // A position at or past the step count gets a null item, which sends bindItem to
                // the worksheet branch.
                val size = items?.size() ?: 0
                if (position < size) {
                    items?.get(position)?.let { holder.bindItem(position, size, it.asJsonObject) }
                } else holder.bindItem(position, size, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View type 2 inflates a step row; every other type goes to ModuleListAdapter's
        // onCreateViewHolder.
        return when(viewType) {
            // step row
            2 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_module_step, parent, false)
                StepViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

}
