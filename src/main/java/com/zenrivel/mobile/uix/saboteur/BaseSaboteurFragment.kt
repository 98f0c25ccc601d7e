/*
 * Base for the saboteur screens: it gives each fragment the LoginViewModel that Koin shares
 * through the host activity, so every screen sees the same state, and it offers a helper that
 * opens the assessment website.
 */
package com.zenrivel.mobile.uix.saboteur

import android.content.Intent
import android.net.Uri
import com.zenrivel.mobile.viewmodels.LoginViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

abstract class BaseSaboteurFragment : UIFragment() {

    protected val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<LoginViewModel>()
    }

    fun openWebsite() {
        try {
            // Started through the activity with request code 11, so the activity's
            // onActivityResult, not this fragment's, receives the return.
            activity?.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("https://assessment.mindapp.example/saboteur/")), 11)
        } catch (ignore: Throwable) {
        }
    }

}
