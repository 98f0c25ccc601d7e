/*
 * Shows a dialog fragment under a tag only when the manager holds no fragment with that tag.
 */
package com.zenrivel.mobile.ui.binding

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.showDialogIfNotShown(fragment: AppCompatDialogFragment, tag: String) {
    if (findFragmentByTag(tag) == null) {
        fragment.show(this, tag)
    }
}
