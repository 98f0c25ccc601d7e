/*
 * Shows a TimePickerDialog started from the fragment arguments. When the user picks a time, it
 * reports the hour, the minute and the request code to a listener found at that moment.
 */
package com.zenrivel.mobile.ui.timepicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class TimePickerDialogFragment : AppCompatDialogFragment() {

    /**
     * Falls back to 12 when there are no arguments or the key is missing.
     */
    private val hourOfDay
        get() = arguments?.getInt("hour_of_day_extra", 12) ?: 12

    private val minute
        get() = arguments?.getInt("minute_extra", 0) ?: 0

    /**
     * Falls back to 0 when there are no arguments or the key is missing.
     */
    private val requestCode
        get() = arguments?.getInt("request_code_extra") ?: 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The last argument, false, makes the dialog use a 12-hour display.
        return TimePickerDialog(context, R.style.TimePickerDialog, object: TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                // The parent fragment is asked first, then the activity; one of them must listen
                val l = (parentFragment as? TimePickerDialogListener
                    ?: activity as? TimePickerDialogListener) as TimePickerDialogListener
                // The request code lets one listener tell apart several pickers it opened.
                l.onTimeSet(requestCode, hourOfDay, minute)
            }
        }, hourOfDay, minute, false)
    }
}
