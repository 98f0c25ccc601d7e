/*
 * Base adapter that shows a single loading row while isLoading is true, and otherwise one type 2
 * row per element of items, which subclasses create and bind.
 */
package com.zenrivel.mobile.ui.modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.zenrivel.xmobile.R

abstract class ModuleListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    var items: JsonArray? = null
        set(value) {
            field = value
            // Any reassignment refreshes the whole list.
            notifyDataSetChanged()
        }

    var isLoading: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = when {
        // While loading, exactly one row is shown even if items is set; after loading, a null
        // items gives zero rows.
        isLoading -> 1
        else -> items?.size() ?: 0
    }

    override fun getItemViewType(position: Int) = when {
        isLoading -> 1
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        1 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_loading, parent, false)
            LoadingViewHolder(view)
        }
        else -> {
            // Type 2 rows are left to subclasses, so a subclass that does not handle them fails
            // here.
            throw IllegalArgumentException("unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
