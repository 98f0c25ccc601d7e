/*
 * Opens ModuleWorksheetActivity in two ways, each sending the module as JSON text with a progress
 * id that may be null. The first takes any Context, so a list row can call it from a view. The
 * second needs an AppCompatActivity and also sends the step and component.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject

fun Context.startModuleWorksheetActivity(module: JsonObject, progressId: String?) {
    val intent = Intent(this, ModuleWorksheetActivity::class.java)
    intent.putExtra("extra_module", module.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}

fun AppCompatActivity.startModuleWorksheetStepActivity(module: JsonObject, step: JsonObject,
                                                   component: JsonObject, progressId: String?) {
    val intent = Intent(this, ModuleWorksheetActivity::class.java)
    intent.putExtra("extra_module", module.toString())
    intent.putExtra("extra_step", step.toString())
    intent.putExtra("extra_component", component.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}
