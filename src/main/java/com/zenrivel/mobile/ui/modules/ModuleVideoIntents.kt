/*
 * Starts ModuleVideoComponentActivity with no result expected. The module, step and component
 * travel as JSON text extras, and the progress id may be null.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject

fun AppCompatActivity.startModuleVideoActivity(module: JsonObject, step: JsonObject, component: JsonObject,
                                               progressId: String?) {
    val intent = Intent(this, ModuleVideoComponentActivity::class.java)
    intent.putExtra("extra_module", module.toString())
    intent.putExtra("extra_step", step.toString())
    intent.putExtra("extra_component", component.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}
