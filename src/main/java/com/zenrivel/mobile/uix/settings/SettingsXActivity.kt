/*
 * Hosts the settings screens in one container and implements SettingsNavigator so its fragments
 * can switch between them. Every open method passes a fragment, a tag and slide animations to
 * replaceSettingsFragment. The dashboard is added on create. Back presses are handed to the
 * current fragment. signOut clears data through SettingsViewModel, then restarts the app at the
 * welcome screen.
 */
package com.zenrivel.mobile.uix.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenrivel.mobile.media.PIMediaService
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.mobile.ui.welcome.WelcomeActivity
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsXActivity : BaseActivity(), SettingsNavigator {

  private val settingsViewModel: SettingsViewModel by viewModel()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_x_settings)
    // On recreation the restored fragment keeps its tag, so a dashboard is added only when no
    // fragment already carries that tag.
    replaceSettingsFragment(supportFragmentManager, SettingsDashboardFragment(),
        "dashboard_settings_tag")
  }

  /**
   * super is not called, so back is handled only by a SettingsBaseFragment in the container; with
   * any other content the press does nothing.
   */
  override fun onBackPressed() {
    val fragment = supportFragmentManager.findFragmentById(R.id.settings_container)
    if (fragment != null && fragment is SettingsBaseFragment) {
      fragment.onBackNavigation()
    }
  }

  private fun replaceSettingsFragment(fragmentManager: FragmentManager, fragment: Fragment,
      tag: String, enterAnim: Int = 0, exitAnim: Int = 0) {
    fragmentManager.beginTransaction().run {
      // If a fragment with this tag already exists, nothing is queued and the empty transaction is
      // never committed, so reopening the current screen does nothing.
      if (fragmentManager.findFragmentByTag(tag) == null) {
        // Animations apply only when another screen is being replaced, so the first screen appears
        // without a slide.
        if (fragmentManager.findFragmentById(R.id.settings_container) != null) {
          setCustomAnimations(enterAnim, exitAnim)
        }
        replace(R.id.settings_container, fragment, tag)
      }
      if (!isEmpty) {
        // Commits even after state is saved, accepting that the change may be lost if the activity
        // is restored.
        commitAllowingStateLoss()
      }
    }
  }

  override fun navigateBack() {
    replaceSettingsFragment(
        supportFragmentManager,
        SettingsWebFactory.newInstance(
            getString(R.string.terms_and_conditions),
            "https://www.website.example/terms-conditions/"
        ),
        "terms_and_conditions",
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
  }

  override fun openSchedule() {
    replaceSettingsFragment(
        supportFragmentManager,
        PushNotificationsSettingsFragment(),
        "push_notification_settings_tag",
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
  }

  /**
   * Slides in from the left, the reverse of the other screens, so returning to the dashboard looks
   * like going back.
   */
  override fun openCoaching() {
    replaceSettingsFragment(
        supportFragmentManager,
        SettingsDashboardFragment(), "dashboard_settings_tag",
        R.anim.slide_in_left,
        R.anim.slide_out_right
    )
  }

  override fun openPrivacyPolicy() {
    replaceSettingsFragment(
        supportFragmentManager,
        MyScheduleFragment(),
        "my_schedule_settings_tag",
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
  }

  override fun openNotifications() {
    replaceSettingsFragment(
        supportFragmentManager,
        CoachSettingsFragment(),
        "coach_settings_tag",
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
  }

  override fun openTermsAndConditions() {
    replaceSettingsFragment(
        supportFragmentManager,
        SettingsWebFactory.newInstance(
            getString(R.string.privacy_policy),
            "https://www.website.example/privacy-policy/"
        ),
        "privacy_policy_tag",
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
  }

  override fun signOut() {
    // Inside the clearData callback, the task is removed and WelcomeActivity starts in a fresh
    // task that is excluded from recents. The media service is stopped last.
    settingsViewModel.clearData {
      finishAndRemoveTask()
      startActivity(
          Intent(this, WelcomeActivity::class.java)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
      )
      PIMediaService.stop(this)
    }
  }
}
