/*
 * Opens ModuleTextComponentActivity without waiting for a result. It sends the module, step and
 * component as JSON text in String extras, with a progress id that may be null.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject

fun AppCompatActivity.startModuleTextActivity(module: JsonObject, step: JsonObject,
                                              component: JsonObject, progressId: String?) {
    val intent = Intent(this, ModuleTextComponentActivity::class.java)
    intent.putExtra("extra_module", module.toString())
    intent.putExtra("extra_step", step.toString())
    intent.putExtra("extra_component", component.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}
