/*
 * Lists days with their written reflections, read from Gson JsonObject items that PagingAdapter
 * supplies through getItemAt. View type 7 rows get a DayReflectionViewHolder, and every other view
 * type and holder goes back to PagingAdapter. Binding sets the day's date, then walks the item's
 * module elements and adds one question and answer row for each child of each text_input element.
 * These rows are read-only.
 */
package com.zenrivel.mobile.uix.journal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.answer
import app.data.provider.children
import app.data.provider.getDate
import app.data.provider.displayText
import app.data.provider.getElements
import app.data.provider.getType
import app.data.provider.getModule
import app.data.provider.question
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.binding.setScheduleItemDate
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.answerTextView
import com.zenrivel.mobile.ui.questionView
import com.zenrivel.mobile.uix.widget.UnderlinedTextView
import com.zenrivel.xmobile.R

internal class DayReflectionsAdapter : PagingAdapter() {

    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder = EmptyViewHolder(View(parent.context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When the item at this position is null, the holder is left unbound and keeps whatever it
        // last showed.
        when (holder) {
            is DayReflectionViewHolder -> holder.bind(getItemAt(position) ?: return)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        // view type of regular item rows
        7 -> DayReflectionViewHolder(parent.inflateItem(R.layout.list_item_x_day_reflection))
        else -> super.onCreateViewHolder(parent, viewType)
    }

    private class DayReflectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val dateView: UnderlinedTextView? = view.findViewById(R.id.date)
        private val reflectionsLayout: LinearLayout? = view.findViewById(R.id.reflections)

        fun bind(item: JsonObject) {
            dateView?.setScheduleItemDate(item.getDate())
            // Holders are recycled, so rows from a previously bound day are cleared first;
            // otherwise they would pile up under the new day.
            reflectionsLayout?.removeAllViews()
            item.getModule().getElements()?.map { it.asJsonObject }?.forEach { child ->
                when (child.getType()) {
                    "text_input" -> {
                        child.children?.map { it.asJsonObject }?.forEach { question ->
                            val reflectionView = LayoutInflater.from(itemView.context).inflate(R.layout.widget_day_reflection, reflectionsLayout, false)
                            reflectionView.questionView?.text = question.question.displayText
                            // A missing answer shows the empty_reflection_value string instead of
                            // a blank.
                            reflectionView.answerTextView?.text = question.answer
                                    ?: itemView.context.getString(R.string.empty_reflection_value)
                            reflectionView.setOnClickListener(EmptyClickListener)
                            reflectionsLayout?.addView(reflectionView)
                        }
                    }
                }
            }
        }

        /**
         * Each row gets a click handler that does nothing, so tapping a day's reflection has no
         * effect, unlike the worksheet rows, which open the editor.
         */
        private object EmptyClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                /* do nothing */
            }
        }
    }
}
