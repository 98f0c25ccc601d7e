/*
 * Shows modules as cards in a paged list. The adapter builds a card holder for view type 7 and
 * leaves every other view type to PagingAdapter. Each bound card reads its text, duration and
 * progress from the item's JSON through AudioItemHelpers. Tapping a card opens the module
 * dashboard when the module has one, and otherwise starts the module at its first lesson from an
 * Activity.
 */
package com.zenrivel.mobile.uix.modules

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import app.extras.toJsonObjectList
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.modules.openModuleDashboard
import com.zenrivel.mobile.ui.modules.startModule
import com.zenrivel.xmobile.R

internal class ModuleCardAdapter : PagingAdapter() {

    /**
     * Item holders use the no-data layout wrapped in the base class's empty holder, while real
     * module cards are created in onCreateViewHolder instead.
     */
    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_no_data, parent, false)
        return PagingAdapter.EmptyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only module cards are bound here, and other holders get only what the base call does. A
        // position with no item leaves the card as it was.
        if (holder is ModuleCardViewHolder)
            getItemAt(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 7 is the view type of a module card
            7 -> ModuleCardViewHolder(parent.inflateItem(R.layout.list_item_x_module_card))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Every view lookup is nullable, so a layout lacking one of these ids simply skips that field
     * instead of throwing.
     */
    private inner class ModuleCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: AppCompatTextView? = itemView.findViewById<AppCompatTextView?>(R.id.title)
        private val statusView: AppCompatTextView? = itemView.findViewById<AppCompatTextView?>(R.id.status)
        private val descriptionView: AppCompatTextView? = itemView.findViewById<AppCompatTextView?>(R.id.description)
        private val progressLabelView: AppCompatTextView? = itemView.findViewById<AppCompatTextView?>(R.id.progress_label)
        private val progressValueView: AppCompatTextView? = itemView.findViewById<AppCompatTextView?>(R.id.progress_value)
        private val progressBar: ProgressBar? = itemView.findViewById<ProgressBar>(R.id.progressBar)

        fun bind(item: JsonObject) {
            // Text, duration, dashboard and progress flags come from the module object, while
            // lessons are read from the outer item.
            val module = AudioItemHelpers.getModule(item)
            titleView?.text = AudioItemHelpers.getTitle(module)
            descriptionView?.text = AudioItemHelpers.getDescription(module)
            if (AudioItemHelpers.hasDuration(module)) {
                // A missing minute count is shown as 0.
                val durationText = itemView.context.getString(R.string.module_duration, AudioItemHelpers.getDurationM(module) ?: 0)
                statusView?.text = durationText
                statusView?.visibility = TextView.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the card's layout space the same whether or not
                // a duration exists. Setting it in both branches matters because holders are
                // recycled.
                statusView?.visibility = TextView.INVISIBLE
            }

            // The listener is set again on every bind, so a recycled card never opens the previous
            // item.
            itemView.setOnClickListener {
                if (AudioItemHelpers.hasDashboard(module)) {
                    itemView.context.openModuleDashboard(item)
                } else if (itemView.context is Activity) {
                    val context = itemView.context as Activity
                    context.startModule(AudioItemHelpers.getModule(item), AudioItemHelpers.getLessons(item)?.firstOrNull()?.asJsonObject, 1)
                }
            }

            // A null timestamp counts as 0L, so among lessons stamped 5, none and 9, the lesson
            // stamped 9 is chosen. An empty or missing lesson list yields null and hides progress.
            val showsProgress = AudioItemHelpers.hasProgress(module)
            // The lesson with the highest timestamp supplies the progress shown on the card
            val lessonProgress = AudioItemHelpers.getLessons(item)?.toJsonObjectList()
                ?.maxByOrNull { element -> AudioItemHelpers.getTimestamp(element) ?: 0L }

            if (showsProgress && lessonProgress != null) {
                progressLabelView?.visibility = TextView.VISIBLE
                progressValueView?.visibility = TextView.VISIBLE
                progressBar?.visibility = ProgressBar.VISIBLE
                progressLabelView?.text = AudioItemHelpers.getProgressLabel(lessonProgress)
                // A missing percent shows as 0 in both the text and the bar.
                progressValueView?.text = itemView.context.getString(R.string.percent_format_string, AudioItemHelpers.getProgressPercent(lessonProgress) ?: 0)
                // With max 100, the percent value is used directly as the bar position, so 40
                // fills 40 of 100.
                progressBar?.max = 100
                progressBar?.progress = AudioItemHelpers.getProgressPercent(lessonProgress) ?: 0
            } else {
                // Progress is hidden when the module has no progress flag or no lesson was found.
                // This branch also clears state left over from a recycled card.
                progressLabelView?.visibility = TextView.INVISIBLE
                progressValueView?.visibility = TextView.INVISIBLE
                progressBar?.visibility = ProgressBar.INVISIBLE
            }
        }
    }
}
