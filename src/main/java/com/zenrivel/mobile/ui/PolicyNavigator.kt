/*
 * Opens PrivacyPolicyActivity with an intent action, which that activity reads to choose its
 * toolbar title and the page it loads.
 */
package com.zenrivel.mobile.ui

import android.content.Context
import android.content.Intent

fun Context.showPrivacyPolicy() {
    startActivity(Intent(this, PrivacyPolicyActivity::class.java).apply {
        action = "privacy_policy_action"
    })
}

fun Context.showTermsAndConditions() {
    startActivity(Intent(this, PrivacyPolicyActivity::class.java).apply {
        action = "terms_and_conditions_action"
    })
}
