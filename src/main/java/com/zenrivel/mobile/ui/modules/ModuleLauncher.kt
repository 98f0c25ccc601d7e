/*
 * Starts the module screen for a result and attaches module and progress, either possibly null,
 * through extension properties; requestCode tags the reply.
 */
package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.Intent
import app.extras.module
import app.extras.progressObject
import com.google.gson.JsonObject

fun Activity.startModule(
    module: JsonObject?,
    progress: JsonObject?,
    requestCode: Int
) {
    Intent(this, ModuleActivity::class.java).also {
        it.module = module
        it.progressObject = progress
        startActivityForResult(it, requestCode)
    }
}
