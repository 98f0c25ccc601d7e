package com.zenrivel.mobile.uix.goals

import android.content.Context
import android.content.Intent
import app.extras.componentObject
import app.extras.module
import app.extras.progressId
import app.extras.stepObject
import app.data.provider.AudioItem

/**
 * Opens the goals screen.
 * @param module the module of the component
 * @param step the step of the component
 * @param component the component
 * @param progressId progress id for the component
 */
fun Context.setUpGoals(module: AudioItem, step: AudioItem, component: AudioItem, progressId: String?) {
    // The step is stored in the intent, but GoalsXActivity reads only the module, the component
    // and the progress id.
    val intent = Intent(this, GoalsXActivity::class.java)

    intent.module = module
    intent.stepObject = step
    intent.componentObject = component
    // progressId may be null. The activity passes it on to saveGoals as goalId.
    intent.progressId = progressId

    startActivity(intent)
}
