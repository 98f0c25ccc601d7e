package com.zenrivel.mobile.uix.day

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.data.provider.extras.setFocusCompleted
import app.data.provider.extras.setStartTime
import app.data.provider.extras.setTitle

fun FragmentManager.showItemLockedDialog(
    title: String?,
    startTime: Long,
    isFocusCompleted: Boolean
) {
    // The tag check stops a second locked dialog from stacking while one is already shown.
    if (findFragmentByTag("item_locked_tag") == null) {
        ItemLockedDialog().apply {
            arguments = Bundle().apply {
                setTitle(title)
                setStartTime(startTime)
                setFocusCompleted(isFocusCompleted)
            }
        }.show(this, "item_locked_tag")
    }
}
