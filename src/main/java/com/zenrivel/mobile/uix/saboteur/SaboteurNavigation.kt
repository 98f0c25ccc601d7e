/*
 * Adds a Context extension that opens SaboteurProfileActivity for one saboteur.
 */
package com.zenrivel.mobile.uix.saboteur

import android.content.Context
import android.content.Intent
import app.extras.saboteurName

/**
 * Opens saboteur [name] profile activity
 */
fun Context.showSaboteurProfile(name: String) {
  // The name is carried as an intent extra through the saboteurName property.
  startActivity(Intent(this, SaboteurProfileActivity::class.java).apply { saboteurName = name })
}
