/*
 * Opens the reflection editing screen for one element, passing the day id, day string and element
 * id as intent extras before starting it.
 */
package com.zenrivel.mobile.uix.reflection

import android.content.Context
import android.content.Intent
import app.extras.dayId
import app.extras.dayString
import app.extras.elementId

fun Context.startEditReflection(dayId:String, day:String, elementId:String) {
    val editReflectionActivity = Intent(this, EditReflectionXActivity::class.java)
    editReflectionActivity.dayId = dayId
    editReflectionActivity.dayString = day
    editReflectionActivity.elementId = elementId
    startActivity(editReflectionActivity)
}
