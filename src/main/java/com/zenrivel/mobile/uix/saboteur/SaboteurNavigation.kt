package com.zenrivel.mobile.uix.saboteur

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setSaboteurName

/**
 * Opens saboteur [name] profile activity
 */
fun Context.showSaboteurProfile(name: String) {
  // The profile activity reads the saboteur name from this intent's extras.
  startActivity(Intent(this, SaboteurProfileActivity::class.java).apply { setSaboteurName(name) })
}
