/*
 * Packs the title, start time and completion flag into the dialog's arguments through the
 * app.extras Bundle properties. The dialog is shown only if no fragment with the same tag is
 * already present, so calls made while one is showing are ignored.
 */
package com.zenrivel.mobile.uix.day

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.extras.isFocusCompleted
import app.extras.startTime
import app.extras.title

fun FragmentManager.showItemLockedDialog(
    title: String?,
    startTime: Long,
    isFocusCompleted: Boolean
) {
    if (findFragmentByTag("item_locked_tag") == null) {
        ItemLockedDialog().apply {
            arguments = Bundle().apply {
                this.title = title
                this.startTime = startTime
                this.isFocusCompleted = isFocusCompleted
            }
        }.show(this, "item_locked_tag")
    }
}
