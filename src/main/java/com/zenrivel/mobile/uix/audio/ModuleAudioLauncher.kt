/*
 * Opens ModuleAudioXActivity and packs the module, step and component JSON objects, plus an
 * optional progress id, into the Intent extras.
 */
package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.extras.componentObject
import app.extras.module
import app.extras.progressId
import app.extras.stepObject
import com.google.gson.JsonObject

fun Context.startModuleAudio(module: JsonObject, step: JsonObject, component: JsonObject, progressId: String?) {
    startActivity(Intent(this, ModuleAudioXActivity::class.java).apply {
        this.module = module
        stepObject = step
        componentObject = component
        // The progress id may be null and is stored as given.
        this.progressId = progressId
    })
}
