/*
 * Lists schedule days on top of a paging adapter, adding a row type for days and an empty-state
 * row that mentions the program start date. Rows whose view type is 7 get a day holder, other
 * types fall back to the base adapter, and day binding happens only for day holders. A row click
 * passes the day id and title to onEditClick or onItemClick depending on isEditMode.
 */
package com.zenrivel.mobile.uix.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.extras.monthDay
import app.data.provider.getDayId
import app.data.provider.getTitle
import app.data.provider.isCompleted
import app.userprefs.UserPrefs
import app.data.provider.AudioItem
import com.zenrivel.mobile.ui.binding.setScheduleItemDate
import com.zenrivel.mobile.ui.community.PagingAdapter
import com.zenrivel.mobile.ui.descriptionView
import com.zenrivel.xmobile.R
import org.koin.core.KoinComponent
import org.koin.core.inject

class DayScheduleAdapter : PagingAdapter(), KoinComponent {

    var onItemClick: ((String, String?) -> Unit)? = null

    var onEditClick: ((String, String?) -> Unit)? = null

    /**
     * Read when a row is clicked, not when it is bound, so toggling it changes click routing
     * without a rebind.
     */
    var isEditMode: Boolean = false

    private val viewModel by inject<UserPrefs>()

    override fun createItemHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_empty_calendar, parent, false)

        // Shown when the list is empty; if no group program start day is set, an empty string
        // fills the date placeholder in the HTML description.
        view.descriptionView?.let { description ->
            val date = parent.context.run {
                viewModel.groupProgramStartDay?.monthDay
            } ?: ""
            description.text = HtmlCompat.fromHtml(
                parent.context.getString(R.string.empty_calendar_description, date),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        return EmptyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter binds its own rows first; the day binding then runs only for day
        // holders that have an item at that position.
        super.onBindViewHolder(holder, position)

        if (holder !is ScheduleDayViewHolder) return
        val day = getItemAt(position) ?: return
        holder.bind(day)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // view type used for schedule day rows
            7 -> ScheduleDayViewHolder(parent.inflateItem(R.layout.list_item_schedule_day))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    private inner class ScheduleDayViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: AppCompatTextView? = view.findViewById(R.id.title)

        private val dayView: AppCompatTextView? = view.findViewById(R.id.day)

        private val statusView: AppCompatImageView? = view.findViewById(R.id.status)

        fun bind(item: AudioItem) {
            titleView?.setText(item.getTitle())

            dayView?.setScheduleItemDate(item.getDayId())

            statusView?.visibility = if (item.isCompleted()) View.VISIBLE else View.GONE

            itemView.setOnClickListener {
                // Days without an id ignore clicks, since both callbacks need one.
                val dayId = item.getDayId() ?: return@setOnClickListener
                if (isEditMode) onEditClick?.invoke(dayId, item.getTitle())
                else onItemClick?.invoke(dayId, item.getTitle())
            }
        }
    }
}
