/*
 * Shows the sages list in a vertical RecyclerView. The list comes from the Koin-provided
 * SagesViewModel, and the fragment observes it for as long as its view lives. Each emission with a
 * non-null result installs a new SagePowerAdapter, which sorts the entries again. An emission with
 * a null result leaves the current adapter in place.
 */
package com.zenrivel.mobile.uix.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.viewmodels.SagesViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.LazyThreadSafetyMode

class SagesFragment : UIFragment() {
    private val listView: RecyclerView? by ViewHolder(R.id.sages)
    /**
     * The view model is resolved through Koin on first access; lazy without locking assumes access
     * from the main thread only.
     */
    private val viewModel: SagesViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_x_sage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches a stale list.
        viewModel.sages.observe(viewLifecycleOwner, Observer {
            it.result?.run {
                listView?.adapter = SagePowerAdapter(this)
            }
        })
    }
}
