package com.zenrivel.mobile.uix.saboteur

import android.app.Activity
import android.content.Intent

/**
 * Starts "Find my assessment" activity for result
 */
fun Activity.startFindMyAssessment(requestCode: Int) {
  // The result comes back to this activity's onActivityResult under the caller's requestCode.
  startActivityForResult(Intent(this, FindMyAssessmentXActivity::class.java), requestCode)
}
