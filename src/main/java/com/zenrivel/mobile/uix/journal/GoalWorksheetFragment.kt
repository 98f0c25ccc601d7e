/*
 * Shows the end-of-week day list in a vertical RecyclerView whose adapter is fed by the view
 * model's live state. The adapter's load-next and retry callbacks call back into the view model,
 * so paging and error recovery are driven from the list itself.
 */
package com.zenrivel.mobile.uix.journal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.viewmodels.EndOfWeekDaysViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class GoalWorksheetFragment : UIFragment() {

    private val weekDaysView by ViewHolder<RecyclerView>(R.id.worksheet)

    private val viewModel by viewModel<EndOfWeekDaysViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_x_goal_worksheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        weekDaysView?.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        weekDaysView?.let { recyclerView ->
            val adapter = WorksheetAdapter()
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so a recreated view registers its new adapter alone.
            viewModel
                .liveState
                .observe(viewLifecycleOwner, adapter)

            adapter.setOnLoadNext(viewModel::load)
            adapter.setOnRetry { viewModel.reload() }

            recyclerView.adapter = adapter
        }
    }
}
