/*
 * Opens the module dashboard screen with the given module item attached through the module intent
 * extension property.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Context
import android.content.Intent
import app.extras.module
import com.google.gson.JsonObject

fun Context.openModuleDashboard(
    moduleItem: JsonObject
) {
    val intent = Intent(this, ModuleDashboardActivity::class.java)
    intent.module = moduleItem
    startActivity(intent)
}
