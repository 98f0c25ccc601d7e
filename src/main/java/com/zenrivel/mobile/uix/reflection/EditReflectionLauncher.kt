package com.zenrivel.mobile.uix.reflection

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setDayId
import app.data.provider.extras.setDayString
import app.data.provider.extras.setElementId

/**
 * Sends the same day extras as a plain reflection plus the element to edit.
 */
fun Context.startEditReflection(dayId:String, day:String, elementId:String) {
    val editReflectionActivity = Intent(this, EditReflectionXActivity::class.java)
    editReflectionActivity.setDayId(dayId)
    editReflectionActivity.setDayString(day)
    editReflectionActivity.setElementId(elementId)
    startActivity(editReflectionActivity)
}
