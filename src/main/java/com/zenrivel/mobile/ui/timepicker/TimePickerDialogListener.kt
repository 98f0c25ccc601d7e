/*
 * Receives a picked time together with the request code given when the picker was shown.
 */
package com.zenrivel.mobile.ui.timepicker

interface TimePickerDialogListener {

    fun onTimeSet(requestCode: Int, hourOfDay: Int, minute: Int)
}
