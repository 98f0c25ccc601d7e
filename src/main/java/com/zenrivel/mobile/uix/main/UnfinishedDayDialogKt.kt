/*
 * Shows the unfinished-day dialog with the day stored in its arguments bundle, but only if no
 * fragment is already found under the tag, so a call while one is registered under that tag does
 * nothing.
 */
package com.zenrivel.mobile.uix.main

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.extras.unfinishedDay
import app.data.provider.AudioItem

fun FragmentManager.showUnfinishedDayConfirmation(
    unfinishedDay: AudioItem,
    tag: String
) {

    if (this.findFragmentByTag(tag) == null) {

        UnfinishedDayDialog()
            .apply {
                arguments =
                    Bundle()
                        .apply {
                            this.unfinishedDay = unfinishedDay
                        }
            }
            .also {
                it.show(this@showUnfinishedDayConfirmation, tag)
            }
    }
}
