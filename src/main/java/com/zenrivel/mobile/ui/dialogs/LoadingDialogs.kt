/*
 * Fragment-manager helpers for two dialogs. One is the terms bottom sheet, which gets a
 * post-acceptance flag through its arguments. The other is a bare progress spinner, shown and
 * dismissed under a fixed tag. Both dialog classes turn cancelation off, so back presses and
 * outside taps do not close them.
 */
package com.zenrivel.mobile.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown

fun FragmentManager.showTermsAcceptanceDialog(postAcceptance: Boolean = true) {
    val args = Bundle().also {
        // This key must match the one TermsBottomSheet reads in onCreate.
        it.putBoolean("POST_ACCEPTANCE", postAcceptance)
    }
    TermsBottomSheet().apply {
        arguments = args
    }.show(this, "TERMS_TAG")
}

private const val LOADING_TAG = "LOADING_TAG"

/**
 * true shows a non-cancelable progress dialog under a fixed tag, unless one is already shown;
 * false dismisses it.
 */
fun FragmentManager.setLoading(loading: Boolean = false) {
    if (loading) {
        showDialogIfNotShown(LoadingDialogFragment(), LOADING_TAG)
    } else {
        (findFragmentByTag(LOADING_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }
}

class LoadingDialogFragment : AppCompatDialogFragment() {

    init {
        isCancelable = false
    }

    /**
     * The spinner itself is the whole content view; no layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(inflater.context)
}
