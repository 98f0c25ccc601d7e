/*
 * Shows GymItemLockedDialog through this FragmentManager, passing the title and description in its
 * arguments Bundle.
 */
package com.zenrivel.mobile.uix.gym

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.extras.description
import app.extras.title

private const val TAG = "gym_item_locked_tag"

internal fun FragmentManager.showGymItemLockedDialog(title: String?, description: String?) {
    // A fragment already registered under this tag stops a second copy from being shown.
    if (findFragmentByTag(TAG) != null) {
        return
    }

    GymItemLockedDialog().also { dialog ->
        dialog.arguments = Bundle().also { bundle ->
            bundle.title = title
            bundle.description = description
        }
    }.show(this, TAG)
}
