/*
 * Opens ModuleStepActivity for a result under requestCode. It sends the module and step as JSON
 * text in String extras, plus a progress id and title that may be null.
 */
package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject

fun Activity.startModuleStep(moduleItem: JsonObject, stepItem: JsonObject, progressId: String?, initialProgressTitle: String?, requestCode: Int) {
    val intent = Intent(this, ModuleStepActivity::class.java)
    intent.putExtra("extra_module_item", moduleItem.toString())
    intent.putExtra("extra_step_item", stepItem.toString())
    intent.putExtra("extra_progress_id", progressId)
    intent.putExtra("extra_progress_title", initialProgressTitle)
    startActivityForResult(intent, requestCode)
}
