/*
 * Shows the module list screen. The fragment inflates its layout, wires pull-to-refresh to a
 * module sync, and feeds the ModulesViewModel's paged modules LiveData into a ModuleCardAdapter. A
 * second observer on the same LiveData drives the refresh spinner, while the adapter's retry and
 * next-page callbacks call back into the view model.
 */
package com.zenrivel.mobile.uix.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.binding.bindPagedRefreshState
import com.zenrivel.mobile.ui.viewmodels.ModulesViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModulesXFragment : UIFragment() {
    private val modulesView by UIFragment.ViewHolder<RecyclerView>(R.id.modules_list)
    private val toolbar by UIFragment.ViewHolder<Toolbar>(R.id.toolbar)
    private val refreshLayout by UIFragment.ViewHolder<SwipeRefreshLayout>(R.id.swipe_to_refresh)
    /**
     * Obtained through Koin's viewModel delegate, so it is created lazily on first access.
     */
    private val viewModel by viewModel<ModulesViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The swipe layout may be absent, in which case no refresh gesture is wired.
        refreshLayout?.let {
            it.setColorSchemeColors(ContextCompat.getColor(view.context, R.color.colorPrimary))
            it.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    viewModel.syncModules()
                }
            })
        }

        modulesView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = ModuleCardAdapter()
            // The adapter itself is the observer. Binding it to viewLifecycleOwner drops it when
            // the view is destroyed, so a recreated view does not stack observers.
            viewModel.modules.observe(viewLifecycleOwner, adapter)
            adapter.setOnRetry { viewModel.reload() }
            // The adapter supplies the page number to fetch.
            adapter.setOnLoadNext { page -> viewModel.load(page) }
            this.adapter = adapter
        }

        // This observer is separate from the adapter's. Null emissions are skipped, so the refresh
        // state only changes when actual data arrives.
        viewModel.modules.observe(viewLifecycleOwner, Observer { modules ->
            modules?.apply { refreshLayout?.bindPagedRefreshState(this) }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_x_modules, container, false)
    }
}
