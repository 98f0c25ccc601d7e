/*
 * Inflates a dashboard layout, then connects two Koin-provided view models to its status and graph
 * widgets. Once the view exists, three status LiveData streams are observed through observers
 * supplied by the status widget, and each plot emission is drawn on the graph, which is then made
 * visible. Taps on three areas of the status widget each open an info dialog in the child fragment
 * manager. All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
 * rather than the fragment.
 */
package com.zenrivel.mobile.uix.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.zenrivel.mobile.viewmodels.PQStatusViewModel
import com.zenrivel.mobile.viewmodels.PlotViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.widget.PQMuscleGraphView
import com.zenrivel.mobile.uix.widget.PQXStatusView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class DashboardFragment : UIFragment() {
    /**
     * Resolved by view id through the base class; the ?. calls below treat it as possibly null and
     * skip that binding if so.
     */
    private val pqStatusView by UIFragment.ViewHolder<PQXStatusView>(R.id.pq_x_status)

    private val pqMuscleGraphView by UIFragment.ViewHolder<PQMuscleGraphView>(R.id.pg_muscle_graph)

    /**
     * Obtained lazily from Koin on first access, which here is onViewCreated.
     */
    private val statusViewModel: PQStatusViewModel by viewModel()

    private val muscleViewModel: PlotViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_x_commander, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers belong to the status widget, so nothing is observed when the widget is not
        // found.
        pqStatusView?.apply {
            statusViewModel.status.observe(viewLifecycleOwner, pqRepsObserver)
            statusViewModel.progress.observe(viewLifecycleOwner, pqChargeObserver)
            statusViewModel.lastSync.observe(viewLifecycleOwner, pqMuscleObserver)
        }

        muscleViewModel.dataLoader.observe(
            viewLifecycleOwner,
            Observer { data ->
                pqMuscleGraphView?.setRecommendedPQRepsPlot(data)
                // Set only after a plot is drawn, and left visible for later emissions.
                pqMuscleGraphView?.isVisible = true
            }
        )

        // Each click opens a new dialog instance under a fixed tag; the tag is what identifies the
        // dialog among the fragments managed by childFragmentManager.
        pqStatusView?.apply {
            setRepsClickListener {
                RepsMeterBinder().show(
                    childFragmentManager,
                    PQ_REPS_INFO_TAG
                )
            }
            setChargeClickListener {
                PqChargeInfoDialog().show(
                    childFragmentManager,
                    PQ_CHARGE_INFO_TAG
                )
            }
            setMuscleClickListener {
                PqMuscleInfoDialog().show(
                    childFragmentManager,
                    PQ_MUSCLE_INFO_TAG
                )
            }
        }
    }

    private companion object {
        const val PQ_REPS_INFO_TAG = "pq_reps_info_tag"
        const val PQ_CHARGE_INFO_TAG = "pq_charge_info_tag"
        const val PQ_MUSCLE_INFO_TAG = "pq_muscle_info_tag"
    }
}
