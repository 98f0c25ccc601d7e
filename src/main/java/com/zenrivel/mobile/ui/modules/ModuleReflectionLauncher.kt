/*
 * Starts the reflection screen, passing module, step and component as JSON strings under the extra
 * keys ModuleComponentActivity reads; a null progressId is stored as a null extra.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject

fun AppCompatActivity.startModuleReflection(
    module: JsonObject,
    step: JsonObject,
    component: JsonObject,
    progressId: String?
) {
    val intent = Intent(this, ModuleReflectionComponentActivity::class.java)
    intent.putExtra("extra_module", module.toString())
    intent.putExtra("extra_step", step.toString())
    intent.putExtra("extra_component", component.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}
