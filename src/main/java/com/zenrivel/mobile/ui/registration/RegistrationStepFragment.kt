/*
 * Base class for each registration step screen. It shares the activity's SignInViewModel, makes
 * the toolbar's navigation button reset the flow, and forwards each non-null state to the
 * subclass's onStateChanged while its view exists.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

abstract class RegistrationStepFragment : UIFragment() {

    protected val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(SignInViewModel::class, null, null)
    }

    private val toolbar: Toolbar?
        by UIFragment.ViewHolder<Toolbar>(R.id.toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resetting returns the flow to INIT, which the activity maps back to email entry.
        toolbar?.setNavigationOnClickListener { viewModel.resetToInit() }

        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so a
        // recreated view does not add a second observer.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { it?.let { onStateChanged(it) } }
    }

    abstract fun onStateChanged(state: RegistrationState)

}
