/*
 * Base for the settings sub-screens that routes their navigation requests to the hosting activity.
 * The host is captured in onAttach only if it implements SettingsNavigator, and it is cleared in
 * onDetach. As a result, every navigate call silently does nothing while the fragment is detached
 * or hosted by another activity. By default, a back press returns to the dashboard.
 */
package com.zenrivel.mobile.uix.settings

import android.content.Context
import com.zenrivel.mobile.ui.base.UIFragment

abstract class SettingsBaseFragment : UIFragment() {
  private var navigator: SettingsNavigator? = null

  protected fun navigateToDashboardSettings() {
    navigator?.openCoaching()
  }

  /**
   * Handles back click on sub-fragments
   */
  open fun onBackNavigation() {
    navigateToDashboardSettings()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is SettingsNavigator) {
      navigator = context
    }
  }

  override fun onDetach() {
    super.onDetach()
    navigator = null
  }

  /**
   * Calls openNotifications, which SettingsXActivity implements by showing CoachSettingsFragment.
   */
  protected fun navigateToCoachSettings() {
    navigator?.openNotifications()
  }

  protected fun navigateToMyScheduleSettings() {
    navigator?.openPrivacyPolicy()
  }

  protected fun navigateToPrivacyPolicy() {
    navigator?.openTermsAndConditions()
  }

  protected fun navigateToPushNotificationSettings() {
    navigator?.openSchedule()
  }

  protected fun navigateToTermsAndConditions() {
    navigator?.navigateBack()
  }

  protected fun requestSignOut() {
    navigator?.signOut()
  }
}
