/*
 * Shows a ConfirmationDialog under the given tag and packs every text and the tag into its
 * arguments, so the tag comes back in onConfirmed.
 */
package com.zenrivel.mobile.confirmation

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.extras.description
import app.extras.negativeBtnText
import app.extras.positiveBtnText
import app.extras.tag
import app.extras.title

fun FragmentManager.showConfirmation(
    tag: String,
    title: String,
    description: String,
    positiveBtnText: String,
    negativeBtnText: String
) {
    // If a fragment already holds this tag, nothing happens, so repeated calls do not stack
    // duplicate dialogs.
    if (findFragmentByTag(tag) == null) {
        val dialog = ConfirmationDialog()
        val bundle = Bundle()
        bundle.title = title
        bundle.description = description
        bundle.tag = tag
        bundle.positiveBtnText = positiveBtnText
        bundle.negativeBtnText = negativeBtnText
        dialog.arguments = bundle
        dialog.show(this, tag)
    }
}
