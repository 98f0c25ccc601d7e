/*
 * Lists five fixed sage entries under one header row, ordered by the power points that each
 * entry's key maps to in the given map. A key with no entry in the map gets 0 power points, no
 * highlight, zero progress and a null level name. The header is fixed at position 0, so every sage
 * row sits one position later than its index in the list.
 */
package com.zenrivel.mobile.uix.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.isHighlighted
import app.data.provider.levelName
import app.data.provider.powerPoints
import app.data.provider.levelProgress
import app.data.provider.AudioItem
import com.zenrivel.mobile.ui.widget.SageView
import com.zenrivel.xmobile.R

class SagePowerAdapter(
    private val powerPoints: Map<String, AudioItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The keys must match the keys of the power-points map, or those rows fall back to the zero
     * defaults.
     */
    private val items = arrayListOf(
        SageItem("explore", R.string.explore, R.drawable.ic_explore),
        SageItem("empathize", R.string.empathize, R.drawable.ic_empathize),
        SageItem("navigate", R.string.navigate, R.drawable.ic_navigate),
        SageItem("activate", R.string.activate, R.drawable.ic_activate),
        SageItem("innovate", R.string.innovate, R.drawable.ic_innovate)
    )

    init {
        // Highest power points first
        if (items.size > 1) {
            // The sort is stable, so entries with equal points, such as two keys missing from the
            // map, keep the order listed above.
            items.sortWith { item1: SageItem, item2: SageItem ->
                val points1 = powerPoints[item1.key]?.powerPoints ?: 0f
                val points2 = powerPoints[item2.key]?.powerPoints ?: 0f
                // The arguments are reversed to sort in descending order: with 5f and 2f,
                // 2f.compareTo(5f) is negative, so the 5f item comes first.
                points2.compareTo(points1)
            }
        }
    }

    // One extra row for the header at position 0
    override fun getItemCount() = items.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SageViewHolder) {
            // Header holders are skipped here, so position 1 maps to items[0].
            holder.bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // 2 is the header type returned by getItemViewType.
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_sages_header,
                    parent,
                    false
                )
                HeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_sage_power,
                    parent,
                    false
                )
                SageViewHolder(view)
            }
        }

    // 2 marks the header row, 1 a sage row
    override fun getItemViewType(position: Int) = if (position == 0) 2 else 1

    /**
     * The header row needs no binding, so this holder only wraps the inflated view.
     */
    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    data class SageItem(
        val key: String,
        @StringRes val name: Int,
        @DrawableRes val icon: Int
    )

    /**
     * Attaching a listener makes the row clickable on Android, but a tap does nothing.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) = Unit
    }

    inner class SageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: SageItem) {
            (itemView as? SageView)?.run {
                setIconResource(item.icon)
                setTitleWithIcon(item.name, powerPoints[item.key]?.isHighlighted ?: false)
                setProgressAndValue(powerPoints[item.key]?.levelProgress ?: 0f)
                setLevelTitle(powerPoints[item.key]?.levelName)
                itemView.setOnClickListener(NoOpClickListener)
            }

        }
    }

}
