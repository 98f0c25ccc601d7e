package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject

/** Opens the summary of a completed step with the extras its step screen was given. */
fun Activity.startModuleStepSummary(moduleItem: JsonObject?, stepItem: JsonObject?, progressId: String?) {
    val intent = Intent(this, ModuleStepSummaryActivity::class.java)
    // JSON objects are passed as strings; a null item or id leaves that extra null.
    intent.putExtra("extra_module_item", moduleItem?.toString())
    intent.putExtra("extra_step_item", stepItem?.toString())
    intent.putExtra("extra_progress_id", progressId)
    startActivity(intent)
}
