package com.zenrivel.mobile.confirmation

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.data.provider.extras.setDescription
import app.data.provider.extras.setNegativeBtnText
import app.data.provider.extras.setPositiveBtnText
import app.data.provider.extras.setTag
import app.data.provider.extras.setTitle

fun FragmentManager.showConfirmation(
    tag: String,
    title: String,
    description: String,
    positiveBtnText: String,
    negativeBtnText: String
) {
    // A dialog already shown under this tag is left in place, so repeated calls never stack
    // copies.
    if (findFragmentByTag(tag) == null) {
        val dialog = ConfirmationDialog()
        val bundle = Bundle()
        bundle.setTitle(title)
        bundle.setDescription(description)
        // The tag is also stored in the arguments so the answer can be routed back after
        // recreation.
        bundle.setTag(tag)
        bundle.setPositiveBtnText(positiveBtnText)
        bundle.setNegativeBtnText(negativeBtnText)
        dialog.arguments = bundle
        dialog.show(this, tag)
    }
}
