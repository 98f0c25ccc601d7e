/*
 * Opens RegistrationActivity from any Context with an optional reset code. NEW_TASK allows
 * non-activity contexts, and SINGLE_TOP sends repeat launches to onNewIntent.
 */
package com.zenrivel.mobile.ui.registration

import android.content.Context
import android.content.Intent

internal const val EXTRA_CODE = "extra_code"

fun Context.startRegistration(code: String?) {
    val registrationIntent = Intent(this, RegistrationActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // A null code is stored as a null extra, so the activity starts no password reset.
        putExtra(EXTRA_CODE, code)
    }
    startActivity(registrationIntent)
}
