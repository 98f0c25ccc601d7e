/*
 * Opens SaboteursAssessmentResultActivity from any Activity, with or without a request code; both
 * entry points build their Intent with createResultIntent, so they send the same two boolean
 * extras.
 */
package com.zenrivel.mobile.ui.saboteur

import android.app.Activity
import android.content.Intent

private fun Activity.createResultIntent(showAssessment: Boolean, selectSaboteur: Boolean) =
    Intent(this, SaboteursAssessmentResultActivity::class.java).apply {
        putExtra("extra_show_assessment", showAssessment)
        putExtra("extra_select_saboteur", selectSaboteur)
    }

fun Activity.showSaboteursAssessmentResult(showAssessment: Boolean, selectSaboteur: Boolean) {
    startActivity(createResultIntent(showAssessment, selectSaboteur))
}

/**
 * The result comes back to this activity's onActivityResult, tagged with requestCode.
 */
fun Activity.showSaboteursAssessmentResultForResult(showAssessment: Boolean, selectSaboteur: Boolean, requestCode: Int) {
    startActivityForResult(createResultIntent(showAssessment, selectSaboteur), requestCode)
}
