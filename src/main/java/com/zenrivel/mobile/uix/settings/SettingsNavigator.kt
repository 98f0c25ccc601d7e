/*
 * Declares callbacks for going back, opening each settings page, and signing out.
 */
package com.zenrivel.mobile.uix.settings

interface SettingsNavigator {
    fun navigateBack()
    fun openNotifications()
    fun openPrivacyPolicy()
    fun openTermsAndConditions()
    fun openCoaching()
    fun openSchedule()
    fun signOut()
}
