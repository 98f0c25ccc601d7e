package com.zenrivel.mobile.uix.reflection

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setDayId
import app.data.provider.extras.setDayString

/**
 * Opens the reflection pager for one day; both values are read back as the view model's
 * parameters.
 */
fun Context.startReflection(dayId: String, day:String) {
    val reflectionActivity = Intent(this, ReflectionXActivity::class.java)
    reflectionActivity.setDayId(dayId)
    reflectionActivity.setDayString(day)
    startActivity(reflectionActivity)
}
