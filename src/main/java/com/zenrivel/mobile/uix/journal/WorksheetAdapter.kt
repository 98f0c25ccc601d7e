/*
 * Lists the goal worksheet from Gson JsonObject items paged by PagingAdapter. getItemViewType
 * turns regular rows of kind header into type 8, so onCreateViewHolder gives them a
 * GoalsViewHolder. Other type 7 rows get a ReflectionsViewHolder, and every other type goes back
 * to PagingAdapter. Goal rows show the numbered goals and open GoalsXActivity from their edit
 * button, while reflection rows list question and answer pairs and open the reflection editor on
 * tap.
 */
package com.zenrivel.mobile.uix.journal

import android.annotation.SuppressLint
import android.content.Intent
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
import app.data.provider.goals
import app.data.provider.id
import app.data.provider.getItemType
import app.data.provider.getModule
import app.data.provider.question
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.answerTextView
import com.zenrivel.mobile.ui.goalTextView
import com.zenrivel.mobile.ui.orderView
import com.zenrivel.mobile.ui.questionView
import com.zenrivel.mobile.uix.goals.GoalsXActivity
import com.zenrivel.mobile.uix.reflection.startEditReflection
import com.zenrivel.xmobile.R

internal class WorksheetAdapter : PagingAdapter() {

    /**
     * Unlike the day reflections list, the holder built here inflates the list_item_no_data layout
     * rather than a bare View.
     */
    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder = EmptyViewHolder(parent.inflateItem(R.layout.list_item_no_data))

    // regular item rows (7) whose kind is "header" are shown as the goals header (8)
    override fun getItemViewType(position: Int): Int = when (val type = super.getItemViewType(position)) {
        // A null item at this position keeps type 7, and its ReflectionsViewHolder then stays
        // unbound because onBindViewHolder returns early.
        7 -> when (getItemAt(position)?.getItemType()) {
            "header" -> 8
            else -> type
        }
        else -> type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ReflectionsViewHolder -> holder.bind(getItemAt(position) ?: return)
            is GoalsViewHolder -> holder.bind(getItemAt(position) ?: return)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        7 -> ReflectionsViewHolder(parent.inflateItem(R.layout.list_item_x_worksheet))
        8 -> GoalsViewHolder(parent.inflateItem(R.layout.list_item_x_goals))
        else -> super.onCreateViewHolder(parent, viewType)
    }

    private class GoalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val goalsLayout: LinearLayout? = view.findViewById(R.id.goals)

        /**
         * The edit listener is set once at creation because it does not depend on the bound item.
         */
        init {
            view.findViewById<View>(R.id.edit)?.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context, GoalsXActivity::class.java))
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(header: JsonObject) {
            goalsLayout?.removeAllViews()
            val inflater = LayoutInflater.from(itemView.context)
            // Goals are numbered from one, so the goal at index 0 shows order 1 and the goal at
            // index 2 shows 3.
            header.goals?.forEachIndexed { index, goal ->
                val order = index + 1
                inflater.inflate(R.layout.list_item_worksheet_goal, goalsLayout, false)?.apply {
                    orderView?.text = order.toString()
                    // A null goal entry leaves the text null, so the row shows only its number.
                    goalTextView?.text = goal?.asString
                }?.also {
                    goalsLayout?.addView(it)
                }
            }
        }
    }

    private class ReflectionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val reflectionsLayout: LinearLayout? = view.findViewById(R.id.reflections)

        fun bind(header: JsonObject) {
            // Recycled holders keep their old rows, so these are removed before this header's
            // reflections are added.
            reflectionsLayout?.removeAllViews()
            header.getModule().getElements()?.map { it.asJsonObject }?.forEach { child ->
                when (child.getType()) {
                    "text_input" -> {
                        child.children?.map { it.asJsonObject }?.forEach { reflection ->
                            val reflectionView = LayoutInflater.from(itemView.context).inflate(R.layout.widget_day_reflection, reflectionsLayout, false)
                            reflectionView.questionView?.text = reflection.question.displayText
                            reflectionView.answerTextView?.text = reflection.answer
                                    ?: itemView.context.getString(R.string.empty_reflection_value)
                            // Each row gets its own listener holding this reflection and the
                            // header it was bound with, so a tap edits the entry shown rather than
                            // a later one.
                            reflectionView.setOnClickListener(ReflectionClickListener(reflection, this, header))
                            reflectionsLayout?.addView(reflectionView)
                        }
                    }
                }
            }
        }

        /**
         * Opens the reflection editor with the header's id, the header's date and the reflection's
         * id. If any of the three is null, the tap does nothing.
         */
        private class ReflectionClickListener(private val reflection: JsonObject, private val holder: ReflectionsViewHolder, private val header: JsonObject) : View.OnClickListener {
            override fun onClick(v: View?) {
                val id = reflection.id ?: return
                val date = header.getDate() ?: return
                val worksheetId = header.id ?: return
                holder.itemView.context.startEditReflection(worksheetId, date, id)
            }
        }
    }
}
