/*
 * Opens the main activity, with each helper setting an action string that selects the dashboard,
 * modules or gym screen.
 */
package com.zenrivel.mobile.uix.main

import android.app.Activity
import android.content.Context
import android.content.Intent

fun Context.openDashboard() {
    startActivity(Intent(this, MainXActivity::class.java).apply {
        action = "com.zenrivel.mobile.OPEN_DASHBOARD"
    })
}

fun Context.openModules() {
    startActivity(Intent(this, MainXActivity::class.java).apply {
        action = "com.zenrivel.mobile.OPEN_MODULES"
    })
}


fun Context.openGym() {
    startActivity(Intent(this, MainXActivity::class.java).apply {
        action = "com.zenrivel.mobile.OPEN_GYM"
    })
}

fun Activity.startMainActivity() {
    val intent = Intent(this, MainXActivity::class.java)
    // The no-animation flag together with overridePendingTransition(0, 0) makes the switch to the
    // main activity appear with no transition.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    startActivity(intent)
    overridePendingTransition(0, 0)
}
