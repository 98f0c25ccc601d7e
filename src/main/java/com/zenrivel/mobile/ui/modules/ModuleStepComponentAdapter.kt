/*
 * Shows a step's components one row each, with an icon chosen by component type, a title, a
 * duration and a status icon. onBindViewHolder passes the JsonObject at each position to
 * ComponentViewHolder.bind. Unlocked rows hand that same object to onItemClick when tapped. The
 * items array and other view types come from ModuleListAdapter.
 */
package com.zenrivel.mobile.ui.modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonObject
import com.zenrivel.xmobile.R

class ModuleStepComponentAdapter(private val onItemClick: (JsonObject) -> Unit): ModuleListAdapter() {

    private inner class ComponentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView = view.findViewById<AppCompatImageView>(R.id.icon)
        private val titleView = view.findViewById<AppCompatTextView>(R.id.title)
        private val durationView = view.findViewById<AppCompatTextView>(R.id.duration)
        private val statusIconView = view.findViewById<AppCompatImageView>(R.id.status_icon)

        fun bind(component: JsonObject) {
            titleView?.text = AudioItemHelpers.getTitle(component)
            durationView?.text = itemView.context.getString(R.string.module_duration,
                    AudioItemHelpers.getDuration(component) ?: 0)
            // The icon is chosen by the type string. text and progress_review share one icon, and
            // text_input and goal_input share another. Any unknown type passes 0, which leaves no
            // image.
            iconView?.setImageResource(when (AudioItemHelpers.getType(component)) {
                "video" -> R.drawable.ic_film
                "grouped_multiselect" -> R.drawable.ic_touch
                "text" -> R.drawable.ic_x_module_review
                "text_input" -> R.drawable.ic_x_pen
                "goal_input" -> R.drawable.ic_x_pen
                "progress_review" -> R.drawable.ic_x_module_review
                "download" -> R.drawable.ic_file
                "audio" -> R.drawable.ic_module_play
                else -> 0
            })
            // The background is chosen from the same string: video and audio share one, and
            // goal_input, text_input and download share another. Unknown types get 0, which
            // removes the background.
            iconView?.setBackgroundResource(when (AudioItemHelpers.getType(component)) {
                "video" -> R.drawable.bg_x_module_audio_icon
                "grouped_multiselect" -> R.drawable.bg_x_module_select_icon
                "text" -> R.drawable.bg_x_module_review
                "progress_review" -> R.drawable.bg_x_module_review
                "goal_input" -> R.drawable.bg_x_reflection_icon
                "text_input" -> R.drawable.bg_x_reflection_icon
                "download" -> R.drawable.bg_x_reflection_icon
                "audio" -> R.drawable.bg_x_module_audio_icon
                else -> 0
            })
            // A locked row shows the lock icon and is marked not clickable, and this branch sets
            // no click listener.
            if (AudioItemHelpers.isLocked(component)) {
                itemView.isClickable = false
                statusIconView?.setImageResource(R.drawable.ic_x_card_lock)
            } else {
                // An unlocked row shows a check only when it is completed; otherwise 0 clears the
                // status icon.
                statusIconView?.setImageResource(if (AudioItemHelpers.isCompleted(component))
                    R.drawable.ic_check else 0)
                itemView.setOnClickListener { onItemClick(component) }
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other view types get no binding here; the element at position is read as a
        // JsonObject.
        when (holder) {
            is ComponentViewHolder -> items?.get(position)?.let { holder.bind(it.asJsonObject) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // View type 2 inflates a component row; any other type goes to ModuleListAdapter.
        return when(viewType) {
            // component row
            2 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_module_step_component, parent, false)
                ComponentViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

}
