/*
 * Shows the view model's reflection entries in a vertical RecyclerView list. onCreateView inflates
 * the layout. onViewCreated then builds a DayReflectionsAdapter, subscribes it to the entries
 * LiveData, and passes it the view model's load and reload calls for paging and retry.
 */
package com.zenrivel.mobile.uix.journal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.viewmodels.AllDaysViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllReflectionsFragment : UIFragment() {

    private val allDaysView by ViewHolder<RecyclerView>(R.id.all_days)
    private val viewModel: AllDaysViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        allDaysView?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        allDaysView?.apply {
            val adapter = DayReflectionsAdapter()
            // The adapter itself is the observer, and tying it to viewLifecycleOwner stops updates
            // once the fragment's view is destroyed.
            viewModel.entries.observe(viewLifecycleOwner, adapter)
            adapter.setOnLoadNext(viewModel::load)
            adapter.setOnRetry { viewModel.reload() }
            this.adapter = adapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_x_all_reflections, container, false)
}
