package com.zenrivel.mobile.ui.dialogs

import android.os.Bundle
import androidx.fragment.app.FragmentManager

fun FragmentManager.showTermsAcceptanceDialog(postAcceptance: Boolean = true) {
    val args = Bundle().also {
        // The key must match the one TermsBottomSheet reads in onCreate.
        it.putBoolean("POST_ACCEPTANCE", postAcceptance)
    }
    TermsBottomSheet().apply {
        arguments = args
    }.show(this, "TERMS_TAG")
}
