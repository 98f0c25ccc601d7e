/*
 * Opens the reflection screen for a day, passing the day id and day string as intent extras before
 * starting it.
 */
package com.zenrivel.mobile.uix.reflection

import android.content.Context
import android.content.Intent
import app.extras.dayId
import app.extras.dayString

fun Context.startReflection(dayId: String, day:String) {
    val reflectionActivity = Intent(this, ReflectionXActivity::class.java)
    reflectionActivity.dayId = dayId
    reflectionActivity.dayString = day
    startActivity(reflectionActivity)
}
