package com.zenrivel.mobile.uix.settings

import android.app.Activity
import android.content.Intent

/**
 * Starts settings activity for result.
 *
 * @param requestCode - request code.
 */
fun Activity.startSettings(requestCode: Int) {
    // The caller gets the result back in onActivityResult under the same requestCode.
    startActivityForResult(Intent(this, SettingsXActivity::class.java), requestCode)
}
