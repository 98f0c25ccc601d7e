/*
 * Opens TimePickerDialogFragment under a tag and passes the request code and starting time under
 * the argument keys the fragment reads.
 */
package com.zenrivel.mobile.ui.timepicker

import android.os.Bundle
import androidx.fragment.app.FragmentManager

fun show(fragmentManager: FragmentManager, tag: String, requestCode: Int, hourOfDay: Int, minute: Int) {
    // Does nothing if a fragment with this tag already exists, so repeated calls do not stack
    // dialogs.
    if (fragmentManager.findFragmentByTag(tag) == null) {
        TimePickerDialogFragment()
            .apply { arguments = Bundle().apply {
                putInt("request_code_extra", requestCode)
                putInt("hour_of_day_extra", hourOfDay)
                putInt("minute_extra", minute) }
            }
            .show(fragmentManager, tag)
    }
}
