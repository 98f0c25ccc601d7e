package com.zenrivel.mobile.uix.audio

import android.content.Context
import android.content.Intent
import app.data.provider.extras.setComponentObject
import app.data.provider.extras.setModule
import app.data.provider.extras.setProgressId
import app.data.provider.extras.setStepObject
import com.google.gson.JsonObject

/**
 * The module, step and component objects travel whole in the intent; progressId may be null.
 */
fun Context.startModuleAudio(module: JsonObject, step: JsonObject, component: JsonObject, progressId: String?) {
    startActivity(Intent(this, ModuleAudioXActivity::class.java).apply {
        setModule(module)
        setStepObject(step)
        setComponentObject(component)
        setProgressId(progressId)
    })
}
